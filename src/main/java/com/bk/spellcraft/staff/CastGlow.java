/*
 * Keeps, per player, the heat and timing of the cast glow last sent. Glow and charge-sound packets
 * go out only when a renewal is due, so callers may run every tick. charge, renewSound and renew
 * each pick a heat from 1 to 3 and go through show. stop clears the entry and sends an off state,
 * and casting reads the same entry to tell whether the last glow is still in effect.
 */
package com.bk.spellcraft.staff;

import com.bk.spellcraft.network.CastGlowPacket;
import com.bk.spellcraft.network.ChargeSoundPacket;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.StreamSpell;
import com.bk.spellcraft.vfx.ReviewedSpellSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server side of a player's cast glow and its charge sound, shown to the player and to everyone
 * tracking it. Each send lasts {@link #TICKS} ticks; renewals are sent every {@link #RENEW} ticks
 * while the cast goes on, so the glow lapses by itself shortly after the last one.
 */
public final class CastGlow {
    /**
     * RENEW is below TICKS, so a renewal arrives 4 ticks before the previous send would lapse on
     * the client.
     */
    private static final int TICKS = 9;
    private static final int RENEW = 5;

    /** The heat last shown, when the next renewal is due and until when the glow lasts (game time). */
    private record Lit(int heat, long renewAt, long until) {}

    private static final Map<UUID, Lit> LIT = new HashMap<>();

    private CastGlow() {}

    /** Puts out the glow and its sound; nothing is sent when none is lit. */
    public static void stop(ServerPlayer player) {
        // The map entry doubles as the lit flag. The glow packet that follows carries school 0,
        // zero duration and heat 1.
        if (LIT.remove(player.m_20148_()) == null) return;
        CastGlowPacket.send(player, 0, 0, 1);
        ChargeSoundPacket.send(player, "", 0);
    }

    /** A charge held {@code held} of {@code max} ticks: the glow heats from 1 at the start to 3 when full. */
    public static void charge(ServerPlayer player, Spell spell, long held, int max) {
        // A negative held counts as 0, and a max below 1 counts as 1. The heat is 1 plus the
        // integer part of twice the fraction: held 10 of 20 gives 2, held 19 of 20 still gives 2,
        // and only a full charge gives 3.
        show(player, spell, 1 + (int) (2.0 * Math.min(1.0, Math.max(0L, held) / (double) Math.max(1, max))));
    }

    /** Keeps a cast's glow and sound going at the heat it has (1 when unlit); may be called every tick. */
    public static void renewSound(ServerPlayer player, Spell spell) {
        Lit lit = LIT.get(player.m_20148_());
        // Sends only when due, so per-tick calls send at most once per RENEW ticks and keep
        // whatever heat the last send set.
        if (lit == null || player.m_284548_().m_46467_() >= lit.renewAt()) show(player, spell, lit == null ? 1 : lit.heat());
    }

    /** A channelled stream, {@code ticks} into its channel: it heats up over the first two seconds. */
    public static void renew(ServerPlayer player, StreamSpell spell, int ticks) {
        Lit lit = LIT.get(player.m_20148_());
        // Channel ticks 0 to 19 give heat 1, ticks 20 to 39 give heat 2, and tick 40 onward gives
        // heat 3.
        if (lit == null || player.m_284548_().m_46467_() >= lit.renewAt()) show(player, spell, Math.min(3, 1 + ticks / 20));
    }

    /** Whether the player's glow is lit. */
    public static boolean casting(ServerPlayer player) {
        Lit lit = LIT.get(player.m_20148_());
        // An entry outlives its glow until stop removes it, so the time decides rather than
        // presence. A glow sent at tick 100 counts through tick 108.
        return lit != null && player.m_284548_().m_46467_() < lit.until();
    }

    private static void show(ServerPlayer player, Spell spell, int heat) {
        long now = player.m_284548_().m_46467_();
        // renewAt and until both count from the same game tick of the player's level.
        LIT.put(player.m_20148_(), new Lit(heat, now + RENEW, now + TICKS));
        CastGlowPacket.send(player, spell.school().ordinal(), TICKS, heat);
        ChargeSoundPacket.send(player, ReviewedSpellSounds.school(spell), TICKS);
    }
}
