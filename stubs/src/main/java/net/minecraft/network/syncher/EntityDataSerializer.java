// Stand-in for Minecraft 1.20.1 (not shipped): the value type of a synced entity field (no wire format here).
package net.minecraft.network.syncher;

/**
 * No read, write or copy methods here, unlike vanilla's.
 */
public interface EntityDataSerializer<T> {}
