// Stand-in for Minecraft 1.20.1 (not shipped): an entity's body pose.
package net.minecraft.world.entity;

/**
 * Only two poses; the game also has poses such as CROUCHING and SLEEPING.
 */
public enum Pose { STANDING, DYING }
