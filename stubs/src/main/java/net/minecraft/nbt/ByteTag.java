// Stand-in for Minecraft 1.20.1 (not shipped): NBT byte (type id 1).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
	private ByteTag(byte value) { super(value); }

	/** valueOf */
	public static ByteTag m_128266_(byte value) { return new ByteTag(value); }

	@Override public byte m_7060_() { return 1; }
	@Override public void m_6434_(DataOutput out) throws IOException { out.writeByte(value.byteValue()); }
}
