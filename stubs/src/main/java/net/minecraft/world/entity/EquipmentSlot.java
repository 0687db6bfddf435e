// Stand-in for Minecraft 1.20.1 (not shipped): the hand slots of an entity.
package net.minecraft.world.entity;

/**
 * Only the hands; the game also has the four armour slots.
 */
public enum EquipmentSlot { MAINHAND, OFFHAND }
