// Stand-in for Minecraft 1.20.1 (not shipped): a particle type without options, its own options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
	public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

	@Override public SimpleParticleType m_6012_() { return this; }
}
