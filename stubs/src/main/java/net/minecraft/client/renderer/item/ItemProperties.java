// Stand-in for Minecraft 1.20.1 (not shipped): the registry of item model properties, read back with m_117829_.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
	private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

	public static void register(Item item, ResourceLocation id, ClampedItemPropertyFunction function) {
		PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(id, function);
	}

	/** The function for an item and property id, or null. */
	public static ItemPropertyFunction m_117829_(Item item, ResourceLocation id) {
		// Built-in generic properties such as damage, which Minecraft checks first, are absent
		// here.
		return PROPERTIES.getOrDefault(item, Map.of()).get(id);
	}
}
