// Stand-in for Minecraft 1.20.1 (not shipped): an entity's synced fields. Client and server share
// entity objects here, so values are only held, never sent.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
	private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
	private final Map<Integer, Object> values = new HashMap<>();

	/**
	 * The entity is ignored; vanilla keeps it to call onSyncedDataUpdated when a value changes.
	 */
	public SynchedEntityData(Entity entity) {}

	/** defineId: ids go on from the nearest superclass that defined any. */
	public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
		Integer last = LAST_ID.get(owner);
		for (Class<?> c = owner.getSuperclass(); last == null && c != null; c = c.getSuperclass()) last = LAST_ID.get(c);
		// No upper bound here; vanilla rejects an id above 254.
		int id = last == null ? 0 : last + 1;
		LAST_ID.put(owner, id);
		return new EntityDataAccessor<>(id, serializer);
	}

	/** define */
	public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
		if (values.putIfAbsent(key.m_135015_(), value) != null) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
	}

	/** get */
	@SuppressWarnings("unchecked")
	public <T> T m_135370_(EntityDataAccessor<T> key) {
		if (!values.containsKey(key.m_135015_())) throw new IllegalStateException("Unregistered entity data id " + key.m_135015_());
		return (T) values.get(key.m_135015_());
	}

	/** set */
	public <T> void m_135381_(EntityDataAccessor<T> key, T value) { values.put(key.m_135015_(), value); }
}
