// Stand-in for Minecraft 1.20.1 (not shipped): one Registry per kind, and a lookup by registry key.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
	private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new HashMap<>();
	public static final Registry<Item> f_257033_ = byKey(Registries.f_256913_);
	public static final Registry<EntityType<?>> f_256780_ = byKey(Registries.f_256939_);
	public static final Registry<ParticleType<?>> f_257034_ = byKey(Registries.f_256890_);
	public static final Registry<MobEffect> f_256974_ = byKey(Registries.f_256929_);

	private BuiltInRegistries() {}

	/** Stand-in only: the registry for a registry key (made on first use); Forge's DeferredRegister uses it. */
	@SuppressWarnings("unchecked")
	public static synchronized <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
		// Creates an empty registry the first time a key is asked for; vanilla builds and fills
		// its built-in registries at bootstrap, not on demand.
		return (Registry<T>) BY_KEY.computeIfAbsent(key, k -> new Registry<>());
	}
}
