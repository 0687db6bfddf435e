// Stand-in for Forge 47 (not shipped): the client's connection to a server opens or closes.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
	/**
	 * Keeps no player, which Forge's event exposes through getPlayer.
	 */
	public ClientPlayerNetworkEvent(LocalPlayer player) {}

	/** Posted when the client leaves the world; player may be null. */
	public static class LoggingOut extends ClientPlayerNetworkEvent {
		public LoggingOut(LocalPlayer player) { super(player); }
	}
}
