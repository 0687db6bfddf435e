// Stand-in for Forge 47 (not shipped): the server has stopped.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerStoppedEvent extends Event {
	private final MinecraftServer server;

	public ServerStoppedEvent(MinecraftServer server) { this.server = server; }

	public MinecraftServer getServer() { return server; }
}
