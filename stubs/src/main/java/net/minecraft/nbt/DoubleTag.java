// Stand-in for Minecraft 1.20.1 (not shipped): NBT double (type id 6).
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
	private DoubleTag(double value) { super(value); }

	/** valueOf */
	public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }

	@Override public byte m_7060_() { return 6; }
}
