// Stand-in for Minecraft 1.20.1 (not shipped): NBT int (type id 3).
package net.minecraft.nbt;

public class IntTag extends NumericTag {
	private IntTag(int value) { super(value); }

	/** valueOf */
	public static IntTag m_128679_(int value) { return new IntTag(value); }

	@Override public byte m_7060_() { return 3; }
}
