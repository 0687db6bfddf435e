// Stand-in for Forge 47 (not shipped): model loading events (mod bus).
package net.minecraftforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class ModelEvent extends Event implements IModBusEvent {
	/** Extra models to load; the host reads getModels() after posting. */
	public static class RegisterAdditional extends ModelEvent {
		private final Set<ResourceLocation> models = new LinkedHashSet<>();

		public void register(ResourceLocation model) { models.add(model); }

		public Set<ResourceLocation> getModels() { return models; }
	}
}
