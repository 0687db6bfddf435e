// Stand-in for Minecraft 1.20.1 (not shipped): NBT int array (type id 11).
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
	private final int[] data;

	public IntArrayTag(int[] data) { this.data = data; }

	/** getAsIntArray */
	public int[] m_128648_() { return data; }
	@Override public byte m_7060_() { return TAG_INT_ARRAY; }
	@Override public Tag m_6426_() { return new IntArrayTag(data.clone()); }

	@Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }
	@Override public int hashCode() { return Arrays.hashCode(data); }
	/**
	 * Prints as [I;[1, 2]] here; vanilla gives the SNBT form [I;1,2].
	 */
	@Override public String toString() { return "[I;" + Arrays.toString(data) + "]"; }
}
