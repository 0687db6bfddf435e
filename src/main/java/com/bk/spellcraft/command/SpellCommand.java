/*
 * Registers op-only "/spellcraft" subcommands that list the registered spells, report a player's
 * learned and memorized spells and mana, and learn, forget, slot, unslot or cast a spell by id.
 * Every subcommand that takes a spell is built by spellArg, which looks the word up with
 * Spells.byId, reports unknown ids, and turns the action's boolean into a result of 1 or 0. Only
 * the suggestions change between subcommands: all ids, the caller's learned ids or the caller's
 * slotted ids. The memory report combines SlotRules' active list with its scroll order to mark the
 * selected spell.
 */
package com.bk.spellcraft.command;

import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.memory.SlotRules;
import com.bk.spellcraft.memory.SpellMemory;
import com.bk.spellcraft.memory.SpellMemoryCapability;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.SpellCasting;
import com.bk.spellcraft.spell.SpellControl;
import com.bk.spellcraft.spell.Spells;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Op commands to list, learn, slot and cast spells without a UI. */
public final class SpellCommand {
    private SpellCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("spellcraft")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("list").executes(context -> {
                    // The command result is the number of registered ids, so an empty registry
                    // reports zero.
                    context.getSource().m_288197_(() -> Component.m_237113_(Spells.ids().isEmpty()
                            ? "No spells registered."
                            : "Spells: " + String.join(", ", Spells.ids())), false);
                    return Spells.ids().size();
                }))
                .then(Commands.m_82127_("mem").executes(SpellCommand::memory))
                .then(Commands.m_82127_("learn").then(spellArg(SpellCommand::allIds,
                        (player, spell) -> SpellControl.learn(player, spell))))
                .then(Commands.m_82127_("forget").then(spellArg(SpellCommand::learnedIds,
                        (player, spell) -> SpellControl.forget(player, spell))))
                .then(Commands.m_82127_("slot").then(spellArg(SpellCommand::learnedIds,
                        (player, spell) -> SpellControl.slot(player, spell))))
                .then(Commands.m_82127_("unslot").then(spellArg(SpellCommand::slottedIds,
                        (player, spell) -> SpellControl.unslot(player, spell))))
                .then(Commands.m_82127_("cast").then(spellArg(SpellCommand::allIds,
                        (player, spell) -> SpellCasting.cast(player, spell, 1))
                        .then(Commands.m_82129_("stage", IntegerArgumentType.integer(1, 3))
                                .executes(context -> {
                                    // The stage node needs its own executes, so it repeats
                                    // spellArg's lookup and error message. Brigadier has already
                                    // limited the stage to 1 to 3 before this runs.
                                    ServerPlayer player = context.getSource().m_81375_();
                                    String id = StringArgumentType.getString(context, "spell");
                                    Spell spell = Spells.byId(id);

                                    if (spell == null) {
                                        context.getSource().m_81352_(
                                                Component.m_237113_("No spell '" + id + "'. Try /spellcraft list"));
                                        return 0;
                                    }
                                    int stage = IntegerArgumentType.getInteger(context, "stage");

                                    return SpellCasting.cast(player, spell, stage) ? 1 : 0;
                                })))));
    }

    /**
     * The argument is a single word named "spell". Suggestions are worked out again for each
     * request from the current context, so learned and slotted lists reflect the caller's memory
     * at that moment.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> spellArg(
            final Suggestions suggestions, final BiPredicate<ServerPlayer, Spell> action) {
        return Commands.m_82129_("spell", StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(suggestions.of(context), builder))
                .executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    String id = StringArgumentType.getString(context, "spell");
                    Spell spell = Spells.byId(id);

                    if (spell == null) {
                        context.getSource().m_81352_(Component.m_237113_("No spell '" + id + "'. Try /spellcraft list"));
                        return 0;
                    }
                    // A false result from the action, such as a spell that cannot be slotted,
                    // makes the command return 0.
                    return action.test(player, spell) ? 1 : 0;
                });
    }

    private static int memory(final CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        SpellMemory memory = SpellMemoryCapability.of(player);
        // The active list sets the display order, and the scroll list is what memory.selected()
        // indexes into.
        List<String> active = SlotRules.active(player, memory);
        List<String> scroll = SlotRules.scroll(active);
        StringBuilder text = new StringBuilder();

        text.append("Learned: ").append(memory.learned().isEmpty() ? "-" : String.join(", ", memory.learned()));
        text.append("\nMemorized (").append(active.size()).append("/").append(SlotRules.capacity(player)).append("): ");

        if (active.isEmpty()) {
            text.append("-");
        } else {
            // The first four active spells are numbered and any further ones are prefixed "V:".
            // For example, five spells a to e show as "1:a, 2:b, 3:c, 4:d, V:e".
            for (int i = 0; i < active.size(); ++i) {
                if (i > 0) text.append(", ");
                String id = active.get(i);
                int at = scroll.indexOf(id);

                text.append(i < 4 ? (i + 1) + ":" : "V:");
                // floorMod wraps any selected value into the scroll range. A selected value of -1
                // with three scroll entries marks index 2. Testing for an empty scroll first keeps
                // floorMod from getting a zero divisor.
                if (at >= 0 && !scroll.isEmpty() && at == Math.floorMod(memory.selected(), scroll.size())) {
                    text.append("[").append(id).append("]");
                } else {
                    text.append(id);
                }
            }
        }
        // Mana values are cast to int, so 12.7 prints as 12. The suffix says whether the pool is
        // shared with an external source.
        text.append("\nMana: ").append((int) SpellMana.mana(player)).append("/")
                .append((int) SpellMana.maxMana(player))
                .append(SpellMana.sharesExternalPool() ? " (shared pool)" : " (own pool)");
        // The text is copied into a local so the message supplier captures a fixed value.
        String result = text.toString();
        context.getSource().m_288197_(() -> Component.m_237113_(result), false);
        return active.size();
    }

    private static Iterable<String> allIds(final CommandContext<CommandSourceStack> context) {
        return Spells.ids();
    }

    private static Iterable<String> learnedIds(final CommandContext<CommandSourceStack> context) {
        // A source without a player, such as the console, gets no suggestions instead of an error.
        ServerPlayer player = context.getSource().m_230896_();
        return player == null ? List.of() : SpellMemoryCapability.of(player).learned();
    }

    private static Iterable<String> slottedIds(final CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().m_230896_();
        return player == null ? List.of() : SpellMemoryCapability.of(player).slots();
    }

    /**
     * Lets each spell subcommand plug in its own suggestion source by method reference.
     */
    @FunctionalInterface private interface Suggestions {
        Iterable<String> of(CommandContext<CommandSourceStack> context);
    }
}
