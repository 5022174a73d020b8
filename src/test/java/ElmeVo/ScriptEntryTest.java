/*
 * Checks that parseEntries cuts bytes from an offset into whole four-byte ScriptEntry records.
 */
package ElmeVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ScriptEntryTest {
    @Test
    public void parseEntriesReadsWholeFourByteEntriesFromTheOffset() {
        byte[] data = {9, 1, -2, 3, 4, 5, 6, 7, 8, 9, 10};
        // From offset 1, bytes 1..4 and 5..8 make the two entries and the two bytes left over are
        // dropped. Within an entry, byte 0 is the opcode, byte 1 the signed count and byte 3 the
        // duration.
        ScriptEntry[] entries = ScriptEntry.parseEntries(data, 1, 10);
        assertEquals(2, entries.length);
        assertEquals(1, entries[0].opcode);
        assertEquals(-2, entries[0].count);
        assertEquals(4, entries[0].duration);
        assertEquals(8, entries[1].duration);
        // Three bytes hold no whole entry, so the result is null, not an empty array.
        assertNull(ScriptEntry.parseEntries(data, 0, 3));
    }
}
