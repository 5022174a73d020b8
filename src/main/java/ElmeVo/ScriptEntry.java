/*
 * Unpacks a script from raw bytes as 4-byte records: opcode, count, target and duration.
 */
package ElmeVo;

public class ScriptEntry
{
	public byte opcode;
	public byte count;
	public byte target;
	public byte duration;

	
	public ScriptEntry(byte[] entry, int offset)
	{
		opcode = entry[offset];
		count = entry[offset+1];
		target = entry[offset+2];
		duration = entry[offset+3];
	}


	public static ScriptEntry[] parseEntries(byte[] data, int offset, int length)
	{
		int numEntries = length / 4;
		// Trailing bytes short of a whole record are ignored. For example, length 10 gives 2
		// entries, and length below 4 gives null.
		if(numEntries <= 0) return null;
		ScriptEntry[] entries = new ScriptEntry[numEntries];
		for(int i=0; i<numEntries; ++i)
		{
			entries[i] = new ScriptEntry(data, offset + i*4);
		}
		return entries;
	}
}
