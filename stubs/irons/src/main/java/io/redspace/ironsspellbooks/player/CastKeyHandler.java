// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): the cast key casts
// the selected spell (its cast request runs on the server player at once, as Iron's packet would have it); `/irons select <spell>` picks the spell.
package io.redspace.ironsspellbooks.player;

import com.mojang.brigadier.arguments.StringArgumentType;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "irons_spellbooks")
public final class CastKeyHandler {
	private static String selected = "irons_spellbooks:lightning_lance";

	private CastKeyHandler() {}

	@SubscribeEvent
	public static void commands(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.m_82127_("irons").then(Commands.m_82127_("select")
				.then(Commands.m_82129_("spell", StringArgumentType.word()).executes(ctx -> {
					String id = "irons_spellbooks:" + StringArgumentType.getString(ctx, "spell");
					if (!SpellRegistry.getSpell(id).getSpellId().equals(id)) {
						ctx.getSource().m_81352_(Component.m_237113_("Unknown spell " + id + "; known: " + SpellRegistry.ids()));
						return 0;
					}
					selected = id;
					ctx.getSource().m_288197_(() -> Component.m_237113_("Selected " + id), false);
					return 1;
				}))));
	}

	/** Each press of the cast key (left after other mods took theirs) asks the server to cast the selected spell. */
	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		var local = Minecraft.m_91087_().f_91074_;
		if (event.phase != TickEvent.Phase.START || local == null) return;
		while (KeyMappings.SPELLBOOK_CAST_ACTIVE_KEYMAP.m_90859_()) {
			for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
				if (!player.m_20148_().equals(local.m_20148_())) continue;
				boolean casting = MagicData.getPlayerMagicData(player).isCasting();
				boolean started = SpellRegistry.getSpell(selected).attemptInitiateCast(1, player);
				standin.Record.add("log", "irons_spellbooks: " + selected + (started ? " cast starts" : casting ? " not cast: already casting" : " not cast: vetoed"));
			}
		}
	}
}
