// Stand-in for Minecraft 1.20.1 (not shipped): NBT float (type id 5).
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
	private FloatTag(float value) { super(value); }

	/** valueOf */
	public static FloatTag m_128566_(float value) { return new FloatTag(value); }

	@Override public byte m_7060_() { return 5; }
}
