// Stand-in for Minecraft 1.20.1 (not shipped): a map-backed registry (id <-> object, insertion order).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
	private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
	private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

	/** Stand-in only: adds an entry (what vanilla's registration and Forge's registry event do). */
	public <V extends T> V register(ResourceLocation id, V value) {
		byId.put(id, value);
		ids.put(value, id);
		return value;
	}

	/** getKey(value) */
	public ResourceLocation m_7981_(T value) { return ids.get(value); }
	/** get(id) */
	public T m_7745_(ResourceLocation id) { return byId.get(id); }
	/** containsKey(id) */
	public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
	@Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
