// Stand-in for Minecraft 1.20.1 (not shipped): NBT long (type id 4).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
	private LongTag(long value) { super(value); }

	/** valueOf */
	public static LongTag m_128882_(long value) { return new LongTag(value); }

	@Override public byte m_7060_() { return 4; }
	@Override public void m_6434_(DataOutput out) throws IOException { out.writeLong(value.longValue()); }
}
