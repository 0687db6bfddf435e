// Stand-in for Minecraft 1.20.1 (not shipped): NBT double (type id 6).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
	private DoubleTag(double value) { super(value); }

	/** valueOf */
	public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }

	@Override public byte m_7060_() { return 6; }
	@Override public void m_6434_(DataOutput out) throws IOException { out.writeDouble(value.doubleValue()); }
}
