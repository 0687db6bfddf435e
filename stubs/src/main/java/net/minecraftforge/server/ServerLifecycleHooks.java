// Stand-in for Forge 47 (not shipped): the running server; the host calls handleServerAboutToStart.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
	private static MinecraftServer currentServer;

	private ServerLifecycleHooks() {}

	public static MinecraftServer getCurrentServer() { return currentServer; }

	/**
	 * Forge's version also posts ServerAboutToStartEvent and returns whether it went ahead.
	 */
	public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }
}
