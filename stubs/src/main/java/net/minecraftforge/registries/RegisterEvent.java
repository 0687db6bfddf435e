// Stand-in for Forge 47 (not shipped): posted on the mod bus once per registry; entries go into the shared vanilla registry.
package net.minecraftforge.registries;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public class RegisterEvent extends Event implements IModBusEvent {
	/** Registry keys some DeferredRegister was created for. */
	static final Set<ResourceKey<? extends Registry<?>>> USED = new LinkedHashSet<>();
	private final ResourceKey<? extends Registry<?>> registryKey;

	public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) { this.registryKey = registryKey; }

	public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

	/** Adds the entry when this event is for the given registry. */
	public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
		if (registryKey.equals(key)) BuiltInRegistries.byKey(key).register(name, valueSupplier.get());
	}

	/** Host: posts RegisterEvent for every registry, in vanilla's order (sounds, effects, entity types, items, particles, attributes, tabs), then any other used one. */
	public static void postAll(IEventBus modBus) {
		Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>(List.of(Registries.f_256840_, Registries.f_256929_,
				Registries.f_256939_, Registries.f_256913_, Registries.f_256890_, Registries.f_256728_, Registries.f_279569_));
		// Any registry outside this set gets no event; Forge posts RegisterEvent for every
		// registry it knows, whether used or not.
		keys.addAll(USED);
		for (ResourceKey<? extends Registry<?>> key : keys) modBus.post(new RegisterEvent(key));
	}
}
