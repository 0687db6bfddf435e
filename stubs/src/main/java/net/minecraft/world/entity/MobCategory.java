// Stand-in for Minecraft 1.20.1 (not shipped): spawn categories of entity types.
package net.minecraft.world.entity;

/**
 * Only MISC; the game also has categories such as MONSTER and CREATURE.
 */
public enum MobCategory { MISC }
