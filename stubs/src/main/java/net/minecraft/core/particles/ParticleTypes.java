// Stand-in for Minecraft 1.20.1 (not shipped): the vanilla particle types the mod uses.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
	public static final SimpleParticleType f_123797_ = register("crit");

	private ParticleTypes() {}

	private static SimpleParticleType register(String id) {
		return BuiltInRegistries.f_257034_.register(new ResourceLocation(id), new SimpleParticleType(false));
	}
}
