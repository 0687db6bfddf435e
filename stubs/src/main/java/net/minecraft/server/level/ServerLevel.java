// Stand-in for Minecraft 1.20.1 (not shipped): the server's level; tick() runs its entities and advances game time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
	private final MinecraftServer server;

	public ServerLevel(MinecraftServer server) {
		super(false);
		this.server = server;
		server.setOverworld(this);
	}

	@Override
	public List<ServerPlayer> m_6907_() { return m_6443_(ServerPlayer.class, null, p -> true); }

	/** A player joins: into the level and the server's player list, without a spawn line. */
	public void m_8834_(ServerPlayer player) {
		entities.add(player);
		server.m_6846_().m_11314_().add(player);
		MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
	}

	public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
			double dx, double dy, double dz, double speed) {
		standin.Record.add("particle", particle + " x" + count + " at " + Entity.at(x, y, z));
		// The game sends them to the players near; the client makes each through its registered provider.
		var mc = net.minecraft.client.Minecraft.m_91087_();
		// A count of 0 spawns nothing here; vanilla spawns one particle moving by dx, dy, dz times
		// speed.
		if (mc != null && mc.f_91073_ != null) for (int i = 0; i < count; i++) {
			mc.f_91061_.m_107370_(particle, x + spread(dx), y + spread(dy), z + spread(dz), spread(speed), spread(speed), spread(speed));
		}
		// Vanilla returns how many players were sent the particles, not the count.
		return count;
	}

	private double spread(double d) {
		return (f_46441_.m_188500_() * 2.0 - 1.0) * d;
	}

	/** Host side: one game tick of every entity still in the level, then the game time advances. */
	public void tick() {
		for (Entity e : new ArrayList<>(entities)) if (!e.m_213877_()) e.m_8119_();
		gameTime++;
	}
}
