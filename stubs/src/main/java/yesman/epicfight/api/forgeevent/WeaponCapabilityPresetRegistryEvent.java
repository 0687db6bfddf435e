// Stand-in for Epic Fight 20.x (not shipped): mod-bus event collecting weapon capability presets by id.
package yesman.epicfight.api.forgeevent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public class WeaponCapabilityPresetRegistryEvent extends Event implements IModBusEvent {
	private final Map<ResourceLocation, Function<Item, CapabilityItem.Builder>> typeEntry = new LinkedHashMap<>();

	public Map<ResourceLocation, Function<Item, CapabilityItem.Builder>> getTypeEntry() {
		return typeEntry;
	}
}
