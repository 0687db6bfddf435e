// Stand-in for Minecraft 1.20.1 (not shipped): the id of one synced entity field.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
	private final int id;

	/**
	 * The serializer is dropped; vanilla keeps it for getSerializer.
	 */
	public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; }

	/** getId */
	public int m_135015_() { return id; }
	@Override public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }
	@Override public int hashCode() { return id; }
}
