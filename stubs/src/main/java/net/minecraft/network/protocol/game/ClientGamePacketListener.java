// Stand-in for Minecraft 1.20.1 (not shipped): the client side of the game protocol.
package net.minecraft.network.protocol.game;

/**
 * Has none of vanilla's packet handler methods.
 */
public interface ClientGamePacketListener {}
