// Stand-in for Minecraft 1.20.1 (not shipped): the client's view of the one server level. Lookups see its own
// entities (the LocalPlayer) and, for every other id, the server level's entity objects themselves; game time is
// the server's; particles go to the client particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ClientLevel extends Level {
	private final Level server;

	public ClientLevel(Level server) {
		super(true);
		this.server = server;
	}

	/** Adds a client-side entity (the local player), posting EntityJoinLevelEvent as Forge does on the client. */
	public void addEntity(Entity entity) {
		if (!MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) entities.add(entity);
	}

	@Override
	public Iterable<Entity> allEntities() {
		List<Entity> all = new ArrayList<>(entities);
		Set<Integer> own = new HashSet<>();
		for (Entity e : entities) own.add(e.m_19879_());
		for (Entity e : server.allEntities()) if (!own.contains(e.m_19879_())) all.add(e);
		return all;
	}

	@Override
	public List<AbstractClientPlayer> m_6907_() {
		return m_6443_(AbstractClientPlayer.class, null, p -> true);
	}

	@Override
	public long m_46467_() {
		return server.m_46467_();
	}

	/** The particle engine makes and records the particle; one without a provider is only recorded. */
	@Override
	public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
		// Every particle goes straight to the engine; vanilla routes it through the level
		// renderer, which can drop it by distance or the particles option.
		if (Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, dx, dy, dz) == null)
			standin.Record.add("particle", particle.m_6012_() + " at " + Entity.at(x, y, z));
	}
}
