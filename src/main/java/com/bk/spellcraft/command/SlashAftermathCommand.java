/*
 * Adds an op-only (permission level 2) "/spellcraft aftermath" branch with one lowercase
 * subcommand per SlashAftermath kind, each spawning that effect at the calling player.
 */
package com.bk.spellcraft.command;

import com.bk.spellcraft.vfx.effect.SlashAftermath;
import com.bk.spellcraft.vfx.effect.SlashAftermathFx;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Op command "/spellcraft aftermath <kind>": spawns each slash aftermath
 * kind one block above the player's feet, facing the player's yaw. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class SlashAftermathCommand {
    private SlashAftermathCommand() {}

    @SubscribeEvent
    public static void register(final RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> effects =
                Commands.m_82127_("aftermath");

        // The enum is looped over when commands are registered, so every kind gets its own literal
        // and no argument parsing is needed.
        for (final SlashAftermath.Kind kind
                : SlashAftermath.Kind.values()) {
            effects.then(Commands.m_82127_(
                    kind.name().toLowerCase(Locale.ROOT))
                    .executes(context -> {
                ServerPlayer player =
                        context.getSource().m_81375_();

                // The effect sits one block above the player's feet and takes the player's yaw.
                SlashAftermathFx.spawn(player.m_284548_(),
                        player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                        kind, player.m_146908_(), 0.0F, 1.0F);
                return 1;
            }));
        }
        // Registers a "spellcraft" root that SpellCommand also registers; Brigadier merges
        // literals that share a name.
        event.getDispatcher().register(Commands
                .m_82127_("spellcraft")
                .requires(source -> source.m_6761_(2))
                .then(effects));
    }
}
