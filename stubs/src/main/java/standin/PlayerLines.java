// Stand-in host (not shipped): the console lines about the player and the client's view (look, move, heal, respawn, rejoin,
// tab), as the game does them, and what ticks and frames print of the player: speed and effects when they change, the
// body's facing, and each drawn item's resolved model and tint.
package standin;

import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * act dispatches on the first word and returns the usage line for any word it does not take.
 * respawn and rejoin both drop the old ServerPlayer through replace and bring a new one in through
 * join, which also swaps the client's LocalPlayer, so Host's player and localPlayer are different
 * objects afterwards. respawn first kills the old player and stops if it survives. watch keeps the
 * last printed speed and effects in shown and prints only changes, while facing and drawn describe
 * what a frame draws.
 */
final class PlayerLines {
	/** The player's speed and effects as last printed. */
	private static String shown;

	private PlayerLines() {}

	/** look, move, heal, respawn, rejoin or tab; returns an error line, or null. */
	static String act(Host h, String[] w) {
		switch (w[0]) {
			case "look" -> {
				if (w.length < 3) break;
				// The mouse turns the view (pitch within -90..90) and the head with it; the client's turn reaches the server.
				float yaw = Float.parseFloat(w[1]);
				h.player.m_146922_(yaw);
				h.player.m_146926_(Math.max(-90F, Math.min(90F, Float.parseFloat(w[2]))));
				h.player.m_5616_(yaw);
				h.localPlayer.syncFrom(h.player);
				return null;
			}
			case "move" -> {
				if (w.length < 5 || !w[1].matches("player|zombie")) break;
				Entity e = w[1].equals("player") ? h.player : h.target;
				e.m_6034_(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
				e.f_19854_ = e.m_20185_(); e.f_19855_ = e.m_20186_(); e.f_19856_ = e.m_20189_(); // a teleport: no motion between
				h.localPlayer.syncFrom(h.player);
				return null;
			}
			case "heal" -> {
				if (w.length < 3 || !w[1].matches("player|zombie")) break;
				(w[1].equals("player") ? h.player : h.target).m_5634_(Float.parseFloat(w[2])); // a potion's or regeneration's heal
				return null;
			}
			case "respawn" -> {
				respawn(h);
				return null;
			}
			case "rejoin" -> {
				rejoin(h);
				return null;
			}
			case "tab" -> {
				for (CreativeModeTab tab : BuiltInRegistries.byKey(Registries.f_279569_)) {
					Record.add("tab", BuiltInRegistries.byKey(Registries.f_279569_).m_7981_(tab) + " \"" + tab.m_40786_().getString()
							+ "\" icon " + tab.m_40787_());
					Record.add("tab", tab.m_261235_().stream().map(ItemStack::toString).collect(Collectors.joining(", ")));
				}
				return null;
			}
			default -> {}
		}
		return "Usage: " + Input.USAGE;
	}

	/** The player dies (hurt past its health: the death events), then respawns as a new player, as the server does. */
	private static void respawn(Host h) {
		ServerPlayer old = h.player;
		if (old.m_6084_()) old.m_6469_(old.m_269291_().m_269425_(), old.m_21223_());
		if (old.m_6084_()) { Record.add("log", "the player did not die"); return; }
		ServerPlayer player = replace(h, old);
		player.m_20234_(old.m_19879_());
		player.m_6034_(0.5, 64, 0.5); // the world spawn
		h.bus.post(new PlayerEvent.Clone(player, old, true));
		join(h, player, false);
		h.bus.post(new PlayerEvent.PlayerRespawnEvent(player, false));
	}

	/** The client disconnects: the server saves the player and drops it; the client joins again and the server loads a new player from the save. */
	private static void rejoin(Host h) {
		h.bus.post(new ClientPlayerNetworkEvent.LoggingOut(h.localPlayer));
		ServerPlayer old = h.player;
		h.bus.post(new PlayerEvent.PlayerLoggedOutEvent(old));
		CompoundTag saved = old.m_20240_(new CompoundTag());
		ServerPlayer player = replace(h, old);
		player.m_20258_(saved);
		join(h, player, true);
		h.bus.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	/** The old player leaves the level and the player list; returns a new player of the same profile. */
	private static ServerPlayer replace(Host h, ServerPlayer old) {
		old.m_146870_();
		h.server.m_6846_().m_11314_().remove(old);
		return new ServerPlayer(h.server, h.level, old.m_20148_(), old.m_7755_().getString());
	}

	/** The new player enters the level with the connection, and the client shows it (in a new client level after a login). */
	private static void join(Host h, ServerPlayer player, boolean newLevel) {
		h.level.m_8834_(player);
		player.f_8906_ = new ServerGamePacketListenerImpl(player);
		h.player = player;
		h.localPlayer.m_146870_();
		ClientLevel level = newLevel ? new ClientLevel(h.level) : h.mc.f_91073_;
		if (newLevel) h.mc.m_91156_(level);
		h.localPlayer = new LocalPlayer(level, player);
		level.addEntity(h.localPlayer);
		h.mc.f_91074_ = h.localPlayer;
	}

	/** After a tick: the player's movement speed and effects (with amplifiers), when they changed. */
	static void watch(Host h) {
		var effects = h.player.m_21220_();
		String now = String.format(Locale.ROOT, "speed %.4f", h.player.m_21133_(Attributes.f_22279_)) + (effects.isEmpty() ? ""
				: effects.stream().map(e -> e.m_19544_() + " amplifier " + e.m_19564_()).collect(Collectors.joining(", ", "; effects: ", "")));
		if (!now.equals(shown)) Record.add("player", now);
		shown = now;
	}

	/** In a frame: the player's body facing as drawn (Epic Fight's model yaw when set), and the view. */
	static void facing(Host h) {
		var patch = EpicFightCapabilities.getEntityPatch(h.localPlayer, PlayerPatch.class);
		Record.add("draw", String.format(Locale.ROOT, "player body yaw %.1f, view yaw %.1f pitch %.1f",
				patch.getYRot(), h.localPlayer.m_146908_(), h.localPlayer.m_146909_()));
	}

	/** What a drawn stack held by the local player shows: its model (overrides resolved) and its layer-0 tint, if any. */
	static String drawn(Host h, ItemStack stack) {
		int tint = h.colors.getColor(stack, 0);
		return " model " + h.mc.m_91291_().m_174264_(stack, h.mc.f_91073_, h.localPlayer, h.localPlayer.m_19879_())
				+ (tint == -1 ? "" : String.format(" tint #%08x", tint));
	}
}
