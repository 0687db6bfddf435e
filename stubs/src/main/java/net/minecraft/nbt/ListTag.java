// Stand-in for Minecraft 1.20.1 (not shipped): NBT list (type id 9) whose elements share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type;

	@Override public Tag get(int i) { return list.get(i); }
	@Override public int size() { return list.size(); }
	@Override public Tag remove(int i) { return list.remove(i); }

	@Override public Tag set(int i, Tag tag) {
		check(tag);
		return list.set(i, tag);
	}

	@Override public void add(int i, Tag tag) {
		check(tag);
		list.add(i, tag);
	}

	private void check(Tag tag) {
		if (list.isEmpty()) type = tag.m_7060_();
		else if (tag.m_7060_() != type) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
	}

	/** getElementType */
	public byte m_7264_() { return list.isEmpty() ? 0 : type; }
	/** getInt(i): 0 unless the element is an int */
	public int m_128763_(int i) { return i < size() && get(i) instanceof IntTag t ? t.m_7047_() : 0; }
	/** getDouble(i), getFloat(i): 0 unless the element is a number */
	public double m_128772_(int i) { return i < size() && get(i) instanceof NumericTag t ? t.m_7061_() : 0; }
	/**
	 * Takes any numeric element and throws on a negative index; vanilla gives 0 unless the element
	 * is a float tag (a double tag for getDouble) within range.
	 */
	public float m_128775_(int i) { return (float) m_128772_(i); }
	/** getString(i) */
	public String m_128778_(int i) { return i < size() && get(i) instanceof StringTag t ? t.m_7916_() : ""; }

	@Override public byte m_7060_() { return TAG_LIST; }

	@Override public ListTag m_6426_() {
		ListTag copy = new ListTag();
		for (Tag t : list) copy.add(t.m_6426_());
		return copy;
	}
}
