// Stand-in for Forge 47 (not shipped): posted while an object (here: each entity) is constructed, to attach capabilities.
package net.minecraftforge.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.eventbus.api.Event;

public class AttachCapabilitiesEvent<T> extends Event {
	/**
	 * Plain Event here, not Forge's GenericEvent: type is dropped, so listeners get these events
	 * for any T.
	 */
	private final T object;
	private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();

	/** type is the generic type listeners subscribe to (Entity for entities). */
	public AttachCapabilitiesEvent(Class<T> type, T object) { this.object = object; }

	public T getObject() { return object; }

	public void addCapability(ResourceLocation key, ICapabilityProvider provider) {
		if (capabilities.putIfAbsent(key, provider) != null) throw new IllegalStateException("Duplicate Capability Key: " + key + " " + provider);
	}

	public Map<ResourceLocation, ICapabilityProvider> getCapabilities() { return Collections.unmodifiableMap(capabilities); }
}
