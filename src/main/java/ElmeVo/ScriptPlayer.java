/*
 * Plays a ScriptEntry array one tick per step call. Negative opcodes are control steps: loop, jump
 * and end. Other entries move the pan position by count and target, scaled by 256, and hold for
 * duration ticks. Each tick also applies speed and acceleration. Call load before step.
 */
package ElmeVo;

public class ScriptPlayer
{
	public static final int RESULT_END = 1;
	public static final int RESULT_ERROR = -1;

	public static final int OP_LOOP = -64;
	public static final int OP_JUMP = -2;
	public static final int OP_END = -1;


	public int panX;
	public int panY;
	public int lastOp;

	ScriptEntry[] entries;

	int pc;
	int holdTicks;
	int loopCounter;

	byte result;

	public int speedX;
	public int speedY;
	int accelX;
	int accelY;

	byte negate;


	public void load(ScriptEntry[] newScript)
	{
		entries = newScript;
		pc = 0;
		loopCounter = 0;
		holdTicks = 0;
	}

	// Runs control opcodes until one movement step has been applied or the script stops.
	public void step()
	{
		ScriptEntry entry;
		int pc = this.pc;
		int opcode;

		for(;;)
		{
			entry = entries[pc];
			opcode = entry.opcode;

			if(holdTicks<=0 && opcode<0)
			{
				if(opcode == OP_LOOP)
				{
					// The counter reloads from count when it drops below zero. With count 3, the
					// jump is taken 3 times, so the body runs 4 times, and the next arrival starts
					// over.
					if(--loopCounter < 0) loopCounter = entry.count;
					if(loopCounter != 0)
					{
						// Minus one because ++pc follows.
						pc = entry.target - 1;
					}
				}
				else if(opcode == OP_JUMP)
				{
					pc = entry.count - 1;
				}
				else if(opcode == OP_END)
				{
					// Breaks before ++pc, so pc stays on END and later calls report the end again.
					result = RESULT_END;
					break;
				}
				else
				{
					result = RESULT_ERROR;
					break;
				}
			}	
			else
			{
				if(holdTicks > 0)
				{
					--holdTicks;
				}
				else
				{
					// Shifting by 8 gives 8 fractional bits, so count 2 adds 512. negate mirrors
					// the horizontal direction.
					panX += (negate!=0 ? -entry.count : entry.count) << 8;
					panY += entry.target                             << 8;

					// Duration 3 holds this entry for 2 more ticks; durations 0 and 1 advance on
					// the next tick.
					holdTicks = entry.duration - 1;
					lastOp = opcode;
				}
				
				int oldSpeedY = speedY;
				int oldSpeedX = speedX;
				
				if(accelY!=0) speedY += accelY;
				if(accelX!=0) speedX += accelX;

				// Adds the old and new speed, so accelY 2 on speed 0 moves panY by 2.
				panX += speedX+oldSpeedX;
				panY += speedY+oldSpeedY;

				if(holdTicks <= 0) ++pc;
				break;
			}
		
			++pc;
		}

		this.pc = pc;
	}
}
