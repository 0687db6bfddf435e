// Stand-in for Minecraft 1.20.1 (not shipped): whether an effect helps or harms.
package net.minecraft.world.effect;

/**
 * The game also has a NEUTRAL category.
 */
public enum MobEffectCategory { BENEFICIAL, HARMFUL }
