// Stand-in for Minecraft 1.20.1 (not shipped): a vanilla packet for listener type T (no wire format here).
package net.minecraft.network.protocol;

/**
 * No write or handle methods here, unlike vanilla's Packet.
 */
public interface Packet<T> {}
