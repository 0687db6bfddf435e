// Stand-in for Minecraft 1.20.1 (not shipped): a player as the client sees it.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
	/**
	 * Takes a UUID and a name where Minecraft takes a game profile.
	 */
	protected AbstractClientPlayer(ClientLevel level, UUID uuid, String name) {
		super(level, uuid, name);
	}
}
