// Stand-in for Minecraft 1.20.1 (not shipped): the integrated server: its player list and its one level.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
	private final PlayerList playerList = new PlayerList();
	private ServerLevel overworld;

	public PlayerList m_6846_() { return playerList; }
	public ServerLevel m_129783_() { return overworld; }
	/** Set by the ServerLevel constructor. */
	public void setOverworld(ServerLevel level) { this.overworld = level; }
}
