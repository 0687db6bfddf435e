// Stand-in for Minecraft 1.20.1 (not shipped): a self-contained growable byte buffer (no netty) with read/write index.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class FriendlyByteBuf {
	private byte[] data;
	private int readerIndex, writerIndex;

	public FriendlyByteBuf() { this(new byte[64], 0); }

	/** Stand-in only: a buffer to read the given bytes. */
	public FriendlyByteBuf(byte[] bytes) { this(bytes.clone(), bytes.length); }

	private FriendlyByteBuf(byte[] data, int writerIndex) {
		this.data = data;
		this.writerIndex = writerIndex;
	}

	/** Stand-in only: the bytes written so far. */
	public byte[] toByteArray() { return Arrays.copyOf(data, writerIndex); }
	public int readableBytes() { return writerIndex - readerIndex; }

	private int take(int n) {
		if (readerIndex + n > writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
		readerIndex += n;
		return readerIndex - n;
	}

	private long readN(int n) {
		int at = take(n);
		long v = 0;
		for (int i = 0; i < n; i++) v = v << 8 | (data[at + i] & 0xFF);
		return v;
	}

	private FriendlyByteBuf writeN(long v, int n) {
		if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
		for (int i = n - 1; i >= 0; i--) data[writerIndex++] = (byte) (v >>> (8 * i));
		return this;
	}

	public FriendlyByteBuf writeBoolean(boolean v) { return writeN(v ? 1 : 0, 1); }
	public FriendlyByteBuf writeByte(int v) { return writeN(v, 1); }
	public FriendlyByteBuf writeShort(int v) { return writeN(v, 2); }
	public FriendlyByteBuf writeInt(int v) { return writeN(v, 4); }
	public FriendlyByteBuf writeLong(long v) { return writeN(v, 8); }
	public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
	public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }

	public FriendlyByteBuf writeBytes(byte[] bytes) {
		for (byte b : bytes) writeByte(b);
		return this;
	}

	public boolean readBoolean() { return readN(1) != 0; }
	public byte readByte() { return (byte) readN(1); }
	public short readUnsignedByte() { return (short) readN(1); }
	public short readShort() { return (short) readN(2); }
	public int readInt() { return (int) readN(4); }
	public long readLong() { return readN(8); }
	public float readFloat() { return Float.intBitsToFloat(readInt()); }
	public double readDouble() { return Double.longBitsToDouble(readLong()); }

	/**
	 * Returns a byte array; netty's readBytes(int), which vanilla FriendlyByteBuf inherits,
	 * returns a ByteBuf instead.
	 */
	public byte[] readBytes(int n) {
		int at = take(n);
		return Arrays.copyOfRange(data, at, at + n);
	}

	/** writeVarInt */
	public FriendlyByteBuf m_130130_(int v) {
		while ((v & ~0x7F) != 0) {
			writeByte(v & 0x7F | 0x80);
			v >>>= 7;
		}
		return writeByte(v);
	}

	/** readVarInt */
	public int m_130242_() {
		int v = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) throw new IllegalStateException("VarInt too big");
			byte b = readByte();
			v |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return v;
		}
	}

	/** writeUtf(text, maxLength) */
	public FriendlyByteBuf m_130072_(String s, int max) {
		// Checks only the character count and throws IllegalArgumentException; vanilla throws
		// EncoderException and also caps the encoded byte count.
		if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		return m_130130_(bytes.length).writeBytes(bytes);
	}

	/** writeUtf(text) */
	public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }

	/** readUtf(maxLength) */
	public String m_130136_(int max) {
		int n = m_130242_();
		// A negative length passes this check here; vanilla rejects it, and throws
		// DecoderException rather than IllegalStateException for these limits.
		if (n > max * 4) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + max * 4 + ")");
		String s = new String(readBytes(n), StandardCharsets.UTF_8);
		if (s.length() > max) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
		return s;
	}

	/** readUtf() */
	public String m_130277_() { return m_130136_(32767); }

	/** writeUUID */
	public FriendlyByteBuf m_130077_(UUID id) { return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()); }
	/** readUUID */
	public UUID m_130259_() { return new UUID(readLong(), readLong()); }
	/** writeEnum */
	public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }
	/** readEnum */
	public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

	/** writeCollection */
	public <T> void m_236828_(Collection<T> items, BiConsumer<FriendlyByteBuf, T> writer) {
		m_130130_(items.size());
		for (T t : items) writer.accept(this, t);
	}

	/** readList */
	public <T> List<T> m_236845_(Function<FriendlyByteBuf, T> reader) {
		int n = m_130242_();
		List<T> list = new ArrayList<>(n);
		for (int i = 0; i < n; i++) list.add(reader.apply(this));
		return list;
	}
}
