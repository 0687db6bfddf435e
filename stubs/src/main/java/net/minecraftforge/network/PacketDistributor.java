// Stand-in for Forge 47 (not shipped): who receives a packet. The one local client tracks every entity in its level.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
	public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
	/**
	 * Forge reaches the entity's trackers plus the entity itself if it is a player; trackers here
	 * takes every ServerPlayer in m_9236_().m_6907_().
	 */
	public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(PacketDistributor::trackers);
	public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(PacketDistributor::near);

	private final Function<T, List<ServerPlayer>> targets;

	private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
		this.targets = targets;
	}

	private static List<ServerPlayer> trackers(Entity entity) {
		List<ServerPlayer> out = new ArrayList<>();
		for (Player p : entity.m_9236_().m_6907_())
			if (p instanceof ServerPlayer sp) out.add(sp);
		return out;
	}

	private static List<ServerPlayer> near(TargetPoint t) {
		List<ServerPlayer> out = new ArrayList<>();
		for (ServerPlayer p : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_())
			if (p.m_9236_().m_46472_().equals(t.dim) && p.m_20238_(new Vec3(t.x, t.y, t.z)) < t.r2 * t.r2) out.add(p);
		return out;
	}

	public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> targets.apply(input.get())); }

	/** A point and radius in a dimension: NEAR reaches the players within it. */
	public static final class TargetPoint {
		private final double x, y, z, r2;
		private final ResourceKey<Level> dim;

		/**
		 * Forge's TargetPoint can also name one excluded player; this one cannot.
		 */
		public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.r2 = r2;
			this.dim = dim;
		}

		public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) {
			TargetPoint point = new TargetPoint(x, y, z, r2, dim);
			return () -> point;
		}
	}

	/** The players are looked up when the packet is sent. */
	public record PacketTarget(Supplier<List<ServerPlayer>> players) {}
}
