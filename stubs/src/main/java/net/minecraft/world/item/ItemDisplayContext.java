// Stand-in for Minecraft 1.20.1 (not shipped): where an item is drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext { THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND }
