/*
 * Runs tiny byte scripts through ScriptPlayer one step at a time and checks the pan position, last
 * opcode, program counter and result it leaves behind. The helper play parses a whole script with
 * ScriptEntry.parseEntries and loads the entries, so every test starts at pc 0. Expected pans are
 * whole moves shifted left by 8.
 */
package ElmeVo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScriptPlayerTest {
    static ScriptPlayer play(byte[] script) {
        ScriptPlayer player = new ScriptPlayer();
        player.load(ScriptEntry.parseEntries(script, 0, script.length));
        return player;
    }

    @Test
    public void loopRunsItsBodyCountPlusOneTimesThenEnds() {
        // The entries are opcode 1 with count 1, a -64 entry with count 3, and -1. Six steps leave
        // panX at four single moves, so the body ran 3 + 1 times, and the end leaves pc on the -1
        // entry, index 2.
        ScriptPlayer p = play(new byte[] {1, 1, 0, 0, -64, 3, 0, 0, -1, 0, 0, 0});
        for (int i = 0; i < 6; i++) p.step();
        assertEquals(4 << 8, p.panX);
        assertEquals(ScriptPlayer.RESULT_END, p.result);
        assertEquals(2, p.pc);
    }

    @Test
    public void jumpRepeatsAndAnUnknownOpcodeStopsInPlace() {
        ScriptPlayer p = play(new byte[] {2, 1, 1, 0, -2, 0, 0, 0});
        for (int i = 0; i < 3; i++) p.step();
        // Each of the three steps applies the opcode 2 move of 1 and 1 once, so the -2 entry sends
        // control back without using up a step.
        assertEquals(3 << 8, p.panX);
        assertEquals(3 << 8, p.panY);
        assertEquals(2, p.lastOp);

        p = play(new byte[] {-5, 0, 0, 0});
        p.step();
        // An unknown opcode sets RESULT_ERROR and leaves pc on that entry.
        assertEquals(ScriptPlayer.RESULT_ERROR, p.result);
        assertEquals(0, p.pc);
    }

    @Test
    public void durationHoldsTheEntryAndNegateMirrorsX() {
        ScriptPlayer p = play(new byte[] {1, 1, 0, 3, 2, 5, 0, 0, -2, 0, 0, 0});
        p.step();
        p.step();
        p.step();
        // Duration 3 in byte 3 holds entry 0 for three steps: its move of 1 is applied only once
        // and lastOp stays 1.
        assertEquals(1, p.lastOp);
        assertEquals(1 << 8, p.panX);
        p.negate = 1;
        p.step();
        assertEquals(2, p.lastOp);
        // With negate set, the opcode 2 count of 5 is taken off panX: 1 - 5 = -4 moves.
        assertEquals((1 - 5) << 8, p.panX);
    }
}
