// Stand-in for Minecraft 1.20.1 (not shipped): NBT byte array (type id 7).
package net.minecraft.nbt;

import java.util.Arrays;

public class ByteArrayTag implements Tag {
	private final byte[] data;

	public ByteArrayTag(byte[] data) { this.data = data; }

	/** getAsByteArray */
	public byte[] m_128227_() { return data; }
	@Override public byte m_7060_() { return TAG_BYTE_ARRAY; }
	@Override public Tag m_6426_() { return new ByteArrayTag(data.clone()); }

	@Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
	@Override public int hashCode() { return Arrays.hashCode(data); }
	/**
	 * Prints as [B;[1, 2]] here; vanilla gives the SNBT form [B;1B,2B].
	 */
	@Override public String toString() { return "[B;" + Arrays.toString(data) + "]"; }
}
