// Stand-in for Minecraft 1.20.1 (not shipped): a connected player's server-side connection (the local client).
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	public final ServerPlayer f_9743_;

	/**
	 * Takes only the player, unlike the game's constructor, which also takes the server and the
	 * connection.
	 */
	public ServerGamePacketListenerImpl(ServerPlayer player) { this.f_9743_ = player; }
}
