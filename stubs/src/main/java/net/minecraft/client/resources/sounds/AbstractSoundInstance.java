// Stand-in for Minecraft 1.20.1 (not shipped): the plain fields of a sound instance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
	protected final ResourceLocation f_119572_;
	protected float f_119573_ = 1.0F;
	protected float f_119574_ = 1.0F;
	protected double f_119575_, f_119576_, f_119577_;
	protected boolean f_119578_;
	protected int f_119579_;
	protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
	protected boolean f_119582_;

	protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
		// The source and random are dropped; Minecraft keeps both for the sound's category and
		// variant choice.
		this.f_119572_ = sound.m_11660_();
	}

	@Override public ResourceLocation m_7904_() { return f_119572_; }
	@Override public float m_7769_() { return f_119573_; }
	@Override public double m_7772_() { return f_119575_; }
	@Override public double m_7780_() { return f_119576_; }
	@Override public double m_7778_() { return f_119577_; }
	@Override public boolean m_7775_() { return f_119578_; }
}
