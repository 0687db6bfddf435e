// Stand-in for Forge 47 (not shipped): who receives a packet. The one local client tracks every entity in its level.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
	public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, List::of);
	public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, e -> trackers(e, false));
	public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT, e -> trackers(e, true));
	public static final PacketDistributor<Void> ALL = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT,
			v -> List.copyOf(ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()));
	public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(NetworkDirection.PLAY_TO_SERVER, v -> List.of());

	private final NetworkDirection direction;
	private final Function<T, List<ServerPlayer>> targets;

	private PacketDistributor(NetworkDirection direction, Function<T, List<ServerPlayer>> targets) {
		this.direction = direction;
		this.targets = targets;
	}

	private static List<ServerPlayer> trackers(Entity entity, boolean self) {
		List<ServerPlayer> out = new ArrayList<>();
		for (Player p : entity.m_9236_().m_6907_())
			if (p instanceof ServerPlayer sp && (self || sp != entity)) out.add(sp);
		return out;
	}

	public PacketTarget with(Supplier<T> input) { return new PacketTarget(direction, () -> targets.apply(input.get())); }

	public PacketTarget noArg() { return with(() -> null); }

	/** The players are looked up when the packet is sent. */
	public record PacketTarget(NetworkDirection direction, Supplier<List<ServerPlayer>> players) {}
}
