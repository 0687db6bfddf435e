// Stand-in for Minecraft 1.20.1 (not shipped): binary NBT write/read of a compound.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
	private NbtIo() {}

	/** write(tag, out) */
	public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException { tag.m_6434_(out); }

	/** read(in) */
	public static CompoundTag m_128928_(DataInput in) throws IOException { return (CompoundTag) read(Tag.TAG_COMPOUND, in); }

	private static Tag read(byte id, DataInput in) throws IOException {
		switch (id) {
			case Tag.TAG_BYTE: return ByteTag.m_128266_(in.readByte());
			case Tag.TAG_INT: return IntTag.m_128679_(in.readInt());
			case Tag.TAG_LONG: return LongTag.m_128882_(in.readLong());
			case Tag.TAG_FLOAT: return FloatTag.m_128566_(in.readFloat());
			case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
			case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
			case Tag.TAG_BYTE_ARRAY: {
				byte[] a = new byte[in.readInt()];
				in.readFully(a);
				return new ByteArrayTag(a);
			}
			case Tag.TAG_INT_ARRAY: {
				int[] a = new int[in.readInt()];
				for (int i = 0; i < a.length; i++) a[i] = in.readInt();
				return new IntArrayTag(a);
			}
			case Tag.TAG_LIST: {
				byte type = in.readByte();
				ListTag list = new ListTag();
				for (int i = in.readInt(); i > 0; i--) list.add(read(type, in));
				return list;
			}
			case Tag.TAG_COMPOUND: {
				CompoundTag c = new CompoundTag();
				for (byte t; (t = in.readByte()) != 0; ) {
					String key = in.readUTF();
					c.m_128365_(key, read(t, in));
				}
				return c;
			}
			default: throw new IOException("Unknown NBT tag type " + id);
		}
	}
}
