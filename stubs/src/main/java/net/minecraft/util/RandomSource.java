// Stand-in for Minecraft 1.20.1 (not shipped): seeded random numbers over java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * A final class over java.util.Random here, whereas Minecraft's RandomSource is an interface.
 */
public final class RandomSource {
	private final Random random;

	private RandomSource(Random random) { this.random = random; }

	public static RandomSource m_216335_(long seed) { return new RandomSource(new Random(seed)); }

	public void m_188584_(long seed) { random.setSeed(seed); }
	public boolean m_188499_() { return random.nextBoolean(); }
	public double m_188500_() { return random.nextDouble(); }
	public float m_188501_() { return random.nextFloat(); }
}
