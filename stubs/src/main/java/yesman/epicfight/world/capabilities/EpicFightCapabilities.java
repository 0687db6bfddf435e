// Stand-in for Epic Fight 20.x (not shipped): finds (lazily creates) the patch of an entity.
package yesman.epicfight.world.capabilities;

import com.google.common.collect.MapMaker;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class EpicFightCapabilities {
	/** Weak, identity-keyed: the LocalPlayer and the ServerPlayer share an id but have their own patches. */
	private static final Map<Entity, LivingEntityPatch<?>> PATCHES = new MapMaker().weakKeys().makeMap();

	private EpicFightCapabilities() {}

	/** The entity's patch if it is of the given type, else null (null for entities that are not living). */
	public static <T extends LivingEntityPatch<?>> T getEntityPatch(Entity entity, Class<T> type) {
		if (!(entity instanceof LivingEntity living)) return null;
		// The patch is created on first lookup here; Epic Fight attaches a patch to the entity as
		// a capability when the entity is set up, not on lookup.
		LivingEntityPatch<?> patch = PATCHES.computeIfAbsent(entity, e -> create(living));
		return type.isInstance(patch) ? type.cast(patch) : null;
	}

	public static ServerPlayerPatch getServerPlayerPatch(ServerPlayer player) {
		return getEntityPatch(player, ServerPlayerPatch.class);
	}

	public static Optional<PlayerPatch<?>> getPlayerPatchAsOptional(Player player) {
		return Optional.ofNullable(getEntityPatch(player, PlayerPatch.class));
	}

	/** Stand-in entry for the host: ticks the patches of one logical side (after the server tick, after the client tick). */
	public static void tickPatches(boolean logicalClient) {
		for (LivingEntityPatch<?> patch : List.copyOf(PATCHES.values())) {
			if (patch.isLogicalClient() == logicalClient) patch.tick();
		}
	}

	private static LivingEntityPatch<?> create(LivingEntity entity) {
		if (entity instanceof ServerPlayer player) return new ServerPlayerPatch(player);
		if (entity instanceof LocalPlayer player) return new LocalPlayerPatch(player);
		return new Plain(entity);
	}

	/** Patch of any other living entity. */
	private static final class Plain extends LivingEntityPatch<LivingEntity> {
		Plain(LivingEntity original) {
			super(original);
		}
	}
}
