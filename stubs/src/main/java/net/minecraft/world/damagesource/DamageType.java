// Stand-in for Minecraft 1.20.1 (not shipped): a kind of damage, known by its message id.
package net.minecraft.world.damagesource;

/**
 * Only the message id; the game's damage type also carries scaling and exhaustion.
 */
public record DamageType(String f_268677_) {}
