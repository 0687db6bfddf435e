// Stand-in for Forge 47 (not shipped): hands out one Capability per type name.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public final class CapabilityManager {
	private static final Map<String, Capability<?>> CAPABILITIES = new HashMap<>();

	private CapabilityManager() {}

	@SuppressWarnings("unchecked")
	public static <T> Capability<T> get(CapabilityToken<T> token) { return (Capability<T>) get(token.getType()); }

	static synchronized Capability<?> get(String type) { return CAPABILITIES.computeIfAbsent(type, Capability::new); }
}
