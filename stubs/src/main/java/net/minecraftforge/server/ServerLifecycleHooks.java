// Stand-in for Forge 47 (not shipped): the running server; the host calls the handle* methods.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class ServerLifecycleHooks {
	private static MinecraftServer currentServer;

	private ServerLifecycleHooks() {}

	public static MinecraftServer getCurrentServer() { return currentServer; }

	public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }

	/** Posts ServerStoppedEvent and forgets the server. */
	public static void handleServerStopped(MinecraftServer server) {
		MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
		currentServer = null;
	}
}
