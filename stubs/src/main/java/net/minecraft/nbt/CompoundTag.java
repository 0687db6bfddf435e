// Stand-in for Minecraft 1.20.1 (not shipped): NBT compound (type id 10), a map of named tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	/** put */
	public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
	public void m_128405_(String key, int v) { tags.put(key, IntTag.m_128679_(v)); }
	public void m_128350_(String key, float v) { tags.put(key, FloatTag.m_128566_(v)); }
	public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
	public void m_128382_(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }
	public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }

	/** get */
	public Tag m_128423_(String key) { return tags.get(key); }
	/** contains */
	public boolean m_128441_(String key) { return tags.containsKey(key); }

	/** contains(key, typeId); 99 matches any number */
	public boolean m_128425_(String key, int type) {
		Tag t = tags.get(key);
		return t != null && (t.m_7060_() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag);
	}

	private NumericTag number(String key) { return tags.get(key) instanceof NumericTag n ? n : IntTag.m_128679_(0); }

	public int m_128451_(String key) { return number(key).m_7047_(); }
	public float m_128457_(String key) { return number(key).m_7057_(); }
	public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; }
	public byte[] m_128463_(String key) { return tags.get(key) instanceof ByteArrayTag t ? t.m_128227_() : new byte[0]; }
	public int[] m_128465_(String key) { return tags.get(key) instanceof IntArrayTag t ? t.m_128648_() : new int[0]; }
	/** getCompound: the stored compound itself, or a new detached one */
	public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

	/** getList(key, elementType): the stored list if its elements match, else a new detached one */
	public ListTag m_128437_(String key, int type) {
		return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type) ? l : new ListTag();
	}

	public void m_128473_(String key) { tags.remove(key); }
	public boolean m_128456_() { return tags.isEmpty(); }
	@Override public byte m_7060_() { return TAG_COMPOUND; }

	@Override public CompoundTag m_6426_() {
		CompoundTag copy = new CompoundTag();
		tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
		return copy;
	}

	@Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
	@Override public int hashCode() { return tags.hashCode(); }
	/**
	 * Prints Java's {key=value} map form; vanilla gives SNBT such as {key:value}.
	 */
	@Override public String toString() { return tags.toString(); }
}
