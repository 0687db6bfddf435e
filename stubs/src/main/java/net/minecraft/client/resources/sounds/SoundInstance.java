// Stand-in for Minecraft 1.20.1 (not shipped): a sound to play, with location, position, volume and looping.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
	static RandomSource m_235150_() {
		return RandomSource.m_216335_(ThreadLocalRandom.current().nextLong());
	}

	ResourceLocation m_7904_();

	float m_7769_();

	double m_7772_();

	double m_7780_();

	double m_7778_();

	boolean m_7775_();

	enum Attenuation {
		NONE, LINEAR
	}
}
