// Stand-in for Minecraft 1.20.1 (not shipped): an effect with duration and amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
	private final MobEffect effect;
	private int duration;
	private final int amplifier;

	public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
	/**
	 * Ambient, visible and showIcon are dropped here; the game's instance keeps them.
	 */
	public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	public MobEffect m_19544_() { return effect; }
	public int m_19557_() { return duration; }
	public int m_19564_() { return amplifier; }

	/** One tick passes; false once the effect has run out (stand-in helper). */
	public boolean tickDown() { return --duration > 0; }

	@Override
	public String toString() { return effect + " x" + (amplifier + 1) + ", " + duration; }
}
