// Stand-in for Minecraft 1.20.1 (not shipped): an NBT number (immutable, so copy returns itself).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
	protected final Number value;

	protected NumericTag(Number value) { this.value = value; }

	/**
	 * Truncates toward zero, so -1.5 gives -1; vanilla's float and double tags floor it to -2.
	 */
	public int m_7047_() { return value.intValue(); }
	public float m_7057_() { return value.floatValue(); }
	public double m_7061_() { return value.doubleValue(); }
	@Override public Tag m_6426_() { return this; }
	@Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).value.equals(value); }
	@Override public int hashCode() { return value.hashCode(); }
	@Override public String toString() { return value.toString(); }
}
