// Stand-in for Minecraft 1.20.1 (not shipped): an NBT value with its type id.
package net.minecraft.nbt;

public interface Tag {
	byte TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_ANY_NUMERIC = 99;

	/** getId */
	byte m_7060_();
	/** copy (deep) */
	Tag m_6426_();
	/** getAsString */
	default String m_7916_() { return toString(); }
}
