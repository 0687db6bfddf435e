// Stand-in for Forge 47 (not shipped): listener priority, highest runs first.
package net.minecraftforge.eventbus.api;

/**
 * Forge also has HIGH and LOW between these.
 */
public enum EventPriority { HIGHEST, NORMAL, LOWEST }
