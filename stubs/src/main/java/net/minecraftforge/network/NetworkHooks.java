// Stand-in for Forge 47 (not shipped): modded entity spawn packets (entities are shared in the loopback, so it only names the entity).
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public final class NetworkHooks {
	private NetworkHooks() {}

	public record SpawnEntity(int entityId) implements Packet<ClientGamePacketListener> {}

	/**
	 * Forge's spawn packet also carries type, position and motion; here only m_19879_'s value.
	 */
	public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return new SpawnEntity(entity.m_19879_()); }
}
