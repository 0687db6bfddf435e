// Stand-in for Minecraft 1.20.1 (not shipped): a kind of particle; it prints as its PARTICLE_TYPE registry id.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public abstract class ParticleType<T extends ParticleOptions> {
	/**
	 * The overrideLimiter flag is ignored here; vanilla keeps it and returns it from
	 * getOverrideLimiter.
	 */
	protected ParticleType(boolean overrideLimiter) {}

	@Override public String toString() { return String.valueOf(BuiltInRegistries.f_257034_.m_7981_(this)); }
}
