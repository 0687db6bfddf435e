// Stand-in for Minecraft 1.20.1 (not shipped): the vanilla sounds the mod plays (readable vanilla ids).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
	public static final SoundEvent f_11775_ = of("block.brewing_stand.brew");
	public static final SoundEvent f_11842_ = of("item.crossbow.loading_middle");
	public static final SoundEvent f_11886_ = of("block.beacon.ambient");
	public static final SoundEvent f_12317_ = of("entity.player.attack.sweep");
	public static final SoundEvent f_12389_ = of("entity.generic.drink");
	public static final SoundEvent f_144243_ = of("block.amethyst_block.chime");

	private SoundEvents() {}

	/**
	 * Unlike the game, the event made here is never added to the sound registry.
	 */
	private static SoundEvent of(String id) { return SoundEvent.m_262824_(new ResourceLocation(id)); }
}
