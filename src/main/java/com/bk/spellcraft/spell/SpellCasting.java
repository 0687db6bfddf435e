/*
 * Turns a player's cast key into a cast on the server. press checks patch, casting mode and
 * catalyst, then does one of three things: it parks the press in CastBuffer, starts a charge
 * through ChargeTracker, or prepares a clip and commits it at stage 1. release finds the matching
 * press in HELD and ends its charge or stream. releaseTime tells CastRelease when the spell fires
 * inside the clip.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.gameasset.SpellAnimations;
import com.bk.spellcraft.gameasset.SpellMotions;
import com.bk.spellcraft.power.SpellPower;
import com.bk.spellcraft.registry.SpellTags;
import com.bk.spellcraft.staff.CastGlow;
import com.bk.spellcraft.staff.StaffCasting;
import com.bk.spellcraft.staff.StaffSockets;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * The server entry of a player's cast: routes a key press to its path (buffered while blocked, charged
 * or staged through {@link ChargeTracker}, otherwise a timed release), resolves hand and clip, and
 * hands the prepared cast to {@link CastRelease}.
 */
public final class SpellCasting {
    /** Group clips carry no release time of their own: a cast from one releases halfway through its motion. */
    private static final float RELEASE_SHARE = 0.5F;

    /**
     * A cast ready to play: the patch, its clip (null while a charge or staged cast has none yet), the
     * hand, and how far into its whole motion the clip starts (a motion's release cut).
     */
    public record Prepared(ServerPlayerPatch patch, AnimationManager.AnimationAccessor<? extends StaticAnimation> clip,
                           Spell.CastHand hand, float releaseOffset) {
        /**
         * The three-argument form is a clip that starts at the beginning of its motion, so the
         * offset is 0.
         */
        public Prepared(ServerPlayerPatch patch, AnimationManager.AnimationAccessor<? extends StaticAnimation> clip,
                        Spell.CastHand hand) {
            this(patch, clip, hand, 0.0F);
        }
    }

    /** The channel and spell of the player's last routed press, which its key release applies to. */
    private record Held(int channel, Spell spell) {}

    /**
     * Keyed by the player's m_20148_, with one press per player. A new routed press overwrites the
     * last one, and an entry leaves only when its own channel is released.
     */
    private static final Map<UUID, Held> HELD = new HashMap<>();

    private SpellCasting() {}

    /** A key press on a cast channel. False when it cannot cast at all (no patch, casting mode off, wrong catalyst, no clip). */
    public static boolean press(ServerPlayer player, Spell spell, int channel) {
        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
        if (patch == null || !CastingMode.enabled(player) || !catalystAllowed(player, spell)) return false;
        Spell.CastHand hand = resolveHand(player);
        boolean staged = SourceStages.of(spell, hand) != null;
        // Blocked as CastBuffer sees it: the press waits in the buffer. A running charge or stream
        // is replaced by the new press.
        if (CastBuffer.blocked(player, patch, spell)) {
            // A buffered press returns true but records no HELD entry; its key release is caught
            // by CastBuffer.released first.
            CastBuffer.hold(player, spell, channel);
            return true;
        }
        Prepared prepared = null;
        // A press charges when the spell has source stages for this hand or a profile with
        // maxTicks above 0. Only the timed path needs a clip now, and a missing clip returns false
        // before any state changes.
        boolean charges = staged || spell.chargeProfile().maxTicks() > 0;
        if (!charges && (prepared = prepare(player, spell)) == null) return false;
        // Channels above StaffCasting.CHANNEL_BASE are the socket channels, so the cast is flagged
        // to SpellPower as a socket cast.
        SpellPower.socketCast(player, channel > StaffCasting.CHANNEL_BASE);
        // A new hold: a release queued by an earlier hold whose stream never began is not this one's.
        if (spell instanceof StreamSpell) StreamChannel.clearPreRelease(player);
        HELD.put(player.m_20148_(), new Held(channel, spell));
        // Charging spells hand over to ChargeTracker with the resolved hand; all others release at
        // stage 1.
        if (charges) ChargeTracker.press(player, spell, patch, hand);
        else commit(player, spell, prepared, 1);
        return true;
    }

    /** The key of a channel came up: a queued press records it, otherwise it ends the charge or stream it started. */
    public static void release(ServerPlayer player, int channel) {
        // When the buffer consumes a release, it goes no further, so a buffered press never
        // touches HELD.
        if (CastBuffer.released(player, channel)) return;
        Held held = HELD.get(player.m_20148_());
        // A release on another channel is ignored. For example, press the cast key (channel 0),
        // then release quick key 1 (channel 2), and the cast key's hold stays.
        if (held == null || held.channel() != channel) return;
        HELD.remove(player.m_20148_());
        // Read before ChargeTracker.release ends the charge, so the stream test below still knows
        // a charge was running.
        boolean charging = ChargeTracker.charging(player);
        if (charging) ChargeTracker.release(player);
        // A stream still on its way (charging or before its release) gets the release queued for its channel.
        if (held.spell() instanceof StreamSpell
                && (charging || CastRelease.pending(player) || StreamChannel.active(player))) {
            StreamChannel.release(player);
        }
    }

    /** {@code /spellcraft cast}: casts at {@code stage}, a staged spell through its plan, any other through its clip. */
    public static boolean cast(ServerPlayer player, Spell spell, int stage) {
        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
        if (patch == null || !CastingMode.enabled(player) || !catalystAllowed(player, spell)) return false;
        Spell.CastHand hand = resolveHand(player);
        // Staged spells go to SourceCasting.begin with no clip yet and the requested stage; all
        // others take the timed path at that stage, passed as given.
        if (SourceStages.of(spell, hand) != null) {
            return SourceCasting.begin(player, spell, new Prepared(patch, null, hand), true, stage);
        }
        Prepared prepared = prepare(player, spell);
        if (prepared == null) return false;
        commit(player, spell, prepared, stage);
        return true;
    }

    public static Spell.CastHand resolveHand(ServerPlayer player) {
        // LEFT only when StaffSockets.castsLeft says so for the two items read from the player;
        // otherwise RIGHT.
        return StaffSockets.castsLeft(player.m_21205_(), player.m_21206_()) ? Spell.CastHand.LEFT : Spell.CastHand.RIGHT;
    }

    public static int clipTicks(AnimationManager.AnimationAccessor<? extends StaticAnimation> clip) {
        // Seconds times 20 ticks, rounded up: a 1.23-second clip is 25 ticks, and a null clip is
        // 0.
        return clip == null ? 0 : (int) Math.ceil(clip.get().getTotalTime() * 20.0F);
    }

    /** Whether the player holds what the spell casts from, in either hand. */
    public static boolean catalystAllowed(ServerPlayer player, Spell spell) {
        // The switch expression covers every Catalyst, so adding a value will not compile until it
        // is handled here.
        return switch (spell.catalyst()) {
            case NONE -> true;
            // STAFF depends on casting mode, not on the held items.
            case STAFF -> CastingMode.automatic(player);
            case SEAL -> player.m_21205_().m_204117_(SpellTags.SEALS) || player.m_21206_().m_204117_(SpellTags.SEALS);
        };
    }

    /** Plays the cast clip and lights the hand; the aim is locked until the release captures it. */
    public static void startAnimation(ServerPlayer player, Spell spell, Prepared prepared) {
        prepared.patch().playAnimationSynchronized(prepared.clip(), 0.0F);
        CastAim.lock(player);
        CastGlow.renewSound(player, spell);
    }

    /** The group clip {@code <base>_right} or {@code <base>_left}; null when there is none. */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> clipFor(String base, Spell.CastHand hand) {
        // Example: base throw with LEFT asks SpellAnimations for throw_left; RIGHT gets the _right
        // name.
        return SpellAnimations.clip(base + (hand == Spell.CastHand.LEFT ? "_left" : "_right"));
    }

    /** A clip that serves either hand is made with both hands. */
    public static boolean bothHanded(String animation) {
        var right = clipFor(animation, Spell.CastHand.RIGHT);
        // Compared by identity: the clip is both-handed only when both names resolve to the same
        // accessor, and a missing right clip means false.
        return right != null && right == clipFor(animation, Spell.CastHand.LEFT);
    }

    /** The spell's own motion, else its group clip, for the resolved hand; null without a patch or a clip. */
    public static Prepared prepare(ServerPlayer player, Spell spell) {
        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
        Spell.CastHand hand = resolveHand(player);
        SpellMotions.Motion motion = SpellMotions.of(spell, hand);
        // A spell's own motion wins over its group clip, and its full clip is used, so the release
        // offset stays 0.
        var clip = motion != null ? motion.full() : clipFor(spell.animation(), hand);
        return patch == null || clip == null ? null : new Prepared(patch, clip, hand);
    }

    /**
     * A timed release at {@code stage}, paid at release. A left-hand or both-handed cast takes the
     * phantom grip first, and a freshly placed grip delays the start by two ticks.
     */
    public static void commit(ServerPlayer player, Spell spell, Prepared prepared, int stage) {
        SpellMotions.Motion motion = SpellMotions.of(spell, prepared.hand());
        // Right-hand, one-handed casts never call PhantomGrip.grip. For the rest, gripped is
        // whatever grip(player, 4) returns, and a motion's bothHands flag takes precedence over
        // the group-clip check.
        boolean gripped = (prepared.hand() == Spell.CastHand.LEFT
                || (motion != null ? motion.bothHands() : bothHanded(spell.animation())))
                && PhantomGrip.grip(player, 4);
        CastRelease.begin(player, spell, prepared, stage, releaseTime(prepared), true, gripped);
    }

    /** A staged cast resolved to its clip and power; the caller has settled grip and payment. */
    public static void commitResolved(ServerPlayer player, Spell spell, Prepared prepared, int power, boolean pay) {
        CastRelease.begin(player, spell, prepared, power, releaseTime(prepared), pay, false);
    }

    /**
     * Seconds into the clip at which the spell releases: a stage cut's cue, else halfway through the
     * whole motion, which for a cut starting {@code releaseOffset} into its motion lies that much earlier.
     */
    private static float releaseTime(Prepared prepared) {
        // A stage cut's cue wins over the halfway rule, floored at 0.
        SourceStages.Cue cue = SourceStages.cue(prepared.clip());
        if (cue != null) return Math.max(0.0F, cue.release());
        float offset = prepared.releaseOffset();
        // Needs a non-null clip when there is no cue. Examples: offset 0 with 1.2 s gives 0.6;
        // offset 0.4 with 1.0 s gives 0.5 × 1.4 − 0.4 = 0.3; offset 0.8 with 0.5 s gives −0.15,
        // floored to 0.
        return Math.max(0.0F, RELEASE_SHARE * (offset + prepared.clip().get().getTotalTime()) - offset);
    }
}
