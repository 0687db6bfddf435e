package com.bk.spellcraft.spell;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.gameasset.SpellMotions;
import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.power.Impact;
import com.bk.spellcraft.power.SpellPower;
import com.bk.spellcraft.staff.CastGlow;
import com.bk.spellcraft.vfx.flight.VolleyState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Drives held {@link StreamSpell} channels on the server, one per player. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class StreamChannel {

    /** Ticks a player stays locked out after any channel ends. */
    public static final int RECOVERY_TICKS = 8;

    /**
     * Per-player channel state. Everything is final except the clip, which a source-socket row
     * swaps from its wind-up to its loop, and the counters the server tick advances.
     */
    private static final class Channel {
        final ServerPlayer player;
        final ServerPlayerPatch patch;
        final ServerLevel level;
        final StreamSpell spell;
        final VolleyState volley; // non-null only for crystal_torrent
        /** The power stage latched at cast start; every re-entry (each tick, the pulse, the end)
         *  runs under this stage. */
        final int stage;
        final Spell.CastHand hand;
        AnimationManager.AnimationAccessor<? extends StaticAnimation> clip;
        final SourceStages.Plan sourcePlan;
        boolean sourceLoop;
        boolean released;
        int ticks;

        /** @param clip the motion the channel lives on; the channel ends when it is lost or ends. */
        Channel(ServerPlayer player, ServerPlayerPatch patch, StreamSpell spell,
                Spell.CastHand hand,
                AnimationManager.AnimationAccessor<? extends StaticAnimation> clip) {
            this.player = player;
            this.patch = patch;
            // Latched at start; the tick ends the channel once the player's level is no longer
            // this same instance.
            this.level = player.m_284548_();
            this.spell = spell;
            this.volley = spell.id().equals("crystal_torrent")
                    ? VolleyState.forRow("torrent") : null;
            // Read once here, so a stage change after the cast starts never reaches this channel's
            // callbacks.
            this.stage = SpellPower.stage();
            this.hand = hand;
            this.clip = clip;
            this.sourcePlan = SourceStages.of(spell, hand);
        }
    }

    /**
     * One entry per player UUID. A second begin overwrites the entry, and the older channel is
     * then skipped by the identity checks in the tick and in finish.
     */
    private static final Map<UUID, Channel> ACTIVE = new HashMap<>();
    /** Players whose key was released before their channel began. Consumed by the next
     *  {@link #begin} for that player. */
    private static final Set<UUID> PRE_RELEASED = new HashSet<>();
    /**
     * Remaining lock ticks per player. An entry is removed once its count reaches zero.
     */
    private static final Map<UUID, Integer> RECOVERY = new HashMap<>();

    private StreamChannel() {}

    /** Starts a channel for the caster: picks the clip to play (the row's release or full
     *  motion, or the source clip) and calls the spell's stream start. */
    public static void begin(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch,
            StreamSpell spell, Spell.CastHand hand) {
        var m = SpellMotions.of(spell, hand);
        // Clip precedence: the row's release motion, then its full motion if that is already
        // playing, then the source cast's released clip over both.
        var clip = m != null ? m.release()
                : SpellCasting.clipFor(spell.animation(), hand);
        if (m != null) {
            // use the row's full motion if the animator is already playing it
            var cur = patch.getAnimator().getPlayerFor(m.full());
            if (cur != null && cur.getRealAnimation() != null
                    && cur.getRealAnimation().get() == m.full().get()) clip = m.full();
        }
        // source-socket channels run on the clip the source cast released into
        var plan = SourceStages.of(spell, hand);
        if (plan != null && SourceCasting.releasedClip(caster) != null)
            clip = SourceCasting.releasedClip(caster);
        // With no clip no channel starts, and any queued early release stays queued.
        if (clip == null) return;
        var c = new Channel(caster, patch, spell, hand, clip);
        // a release that arrived before the channel began applies now
        c.released = PRE_RELEASED.remove(caster.m_20148_());
        ACTIVE.put(caster.m_20148_(), c);
        // Runs after the put, so streamStart already sees the channel as active and can read its
        // volley state.
        withContext(c, () -> spell.streamStart(level, caster));
    }

    /** The key came up: marks the running channel released, or queues the release if the
     *  channel has not begun yet. */
    public static void release(ServerPlayer player) {
        var c = ACTIVE.get(player.m_20148_());
        if (c != null) c.released = true;
        else PRE_RELEASED.add(player.m_20148_());
    }

    /** Drops any queued early release for a player. */
    public static void clearPreRelease(ServerPlayer player) {
        PRE_RELEASED.remove(player.m_20148_());
    }

    /** A channel or its recovery lock is pending. */
    public static boolean busy(ServerPlayer player) {
        return ACTIVE.containsKey(player.m_20148_()) || RECOVERY.containsKey(player.m_20148_());
    }

    /** A channel is running for the player. */
    public static boolean active(ServerPlayer player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    /** The live channel's volley state, or null outside a volley channel. */
    public static VolleyState volley(ServerPlayer player) {
        var c = ACTIVE.get(player.m_20148_());
        return c == null ? null : c.volley;
    }

    /** Unconditional end of the player's channel, stopping its animation. */
    public static void endNow(ServerPlayer player) {
        var c = ACTIVE.get(player.m_20148_());
        if (c != null) finish(c, true);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so counters move once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!RECOVERY.isEmpty()) {
            // Decrement before pruning. A lock of 8 set by finish is gone after 8 further ticks.
            RECOVERY.replaceAll((id, t) -> t - 1);
            RECOVERY.values().removeIf(t -> t <= 0);
        }
        if (ACTIVE.isEmpty()) return;

        // Iterate a snapshot, because finish and the spell callbacks add to and remove from ACTIVE
        // during the loop.
        for (var c : List.copyOf(ACTIVE.values())) {
            var p = c.player;
            // skip a channel that was finished or replaced since the snapshot was taken
            if (ACTIVE.get(p.m_20148_()) != c) continue;
            // Any failed check ends the channel without stopping its animation.
            if (p.m_213877_() || !p.m_6084_() || p.m_284548_() != c.level
                    || !CastingMode.enabled(p)
                    || !SpellCasting.catalystAllowed(p, c.spell)) { finish(c, false); continue; }

            // source-socket rows keep their aim fresh for the whole channel
            if (c.sourcePlan != null) CastAim.renew(p);
            var cur = c.patch.getAnimator().getPlayerFor(c.clip);
            // source-socket rows switch from the wind-up to the stage's loop once the clip
            // reaches the cue's handoff time
            if (cur != null && c.sourcePlan != null && !c.sourceLoop
                    && c.sourcePlan.stage("loop") != null
                    && cur.getRealAnimation() != null
                    && cur.getRealAnimation().get() == c.clip.get()
                    && !cur.getAnimation().get().isLinkAnimation()) {
                var cue = SourceStages.cue(c.clip);
                // The small epsilon lets float rounding still reach the handoff. For example,
                // elapsed 0.49999 + offset 0.2 counts as reaching 0.7.
                if (cue != null && cur.getElapsedTime() + cue.offset() + 1e-5f
                        >= cue.stage().handoff()) {
                    c.clip = c.sourcePlan.stage("loop").full();
                    c.sourceLoop = true;
                    // The player is looked up again after the switch, so the check below tests the
                    // loop clip rather than the wind-up.
                    c.patch.playAnimationSynchronized(c.clip, 0f);
                    cur = c.patch.getAnimator().getPlayerFor(c.clip);
                }
            }
            // The playing animation must still be this exact clip. Anything else on the animator
            // counts as the motion being lost.
            if (cur == null || cur.isEnd() || cur.getRealAnimation() == null
                    || cur.getRealAnimation().get() != c.clip.get()) {
                finish(c, false); continue; // the motion was lost or ended
            }

            StreamSpell spell = c.spell;
            ServerLevel level = p.m_284548_();
            // Tick 0 is always a pulse. With pulseTicks 5, pulses fall on ticks 0, 5, 10, and so
            // on. A pulseTicks of 0 would throw here.
            final boolean pulse = c.ticks % spell.pulseTicks() == 0;

            // every pulse after the first costs mana; running dry ends the channel
            if (pulse && c.ticks > 0
                    && !SpellMana.tryConsume(p, SpellMana.staffFactor(p) * spell.pulseCost())) {
                p.m_5661_(Component.m_237113_("Mana exhausted."), true);
                finish(c, true);
                continue;
            }

            // geometry refreshes live: the hand rides the swing; aim follows the cursor
            Vec3 aim = CastAim.captureRelease(p, c.hand);
            Vec3 from = SpellFx.handOrigin(p, c.hand);
            // The beam's far end is range times aim from the hand. The block clip below may
            // shorten it.
            Vec3 to = from.m_82549_(aim.m_82490_(spell.range()));
            var hit = level.m_45547_(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, p));
            Vec3 beamTo = hit.m_82450_();
            // slow the caster while channelling, refreshed every tick
            p.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_, 5,
                    spell.channelSlowAmp(), false, false, false));
            // holding the channel keeps the grip alive
            PhantomGrip.extend(p, 4);

            // The callbacks may finish or replace the channel, hence the identity checks after
            // each one.
            withContext(c, () -> spell.streamTick(level, p, from, beamTo, aim, c.ticks));
            // the tick may have ended or replaced the channel
            if (ACTIVE.get(p.m_20148_()) != c) continue;
            CastGlow.renew(p, spell, c.ticks);
            if (pulse) {
                // Targets are gathered only on pulse ticks.
                withContext(c, () -> spell.streamPulse(level, p, from, beamTo, aim,
                        targetsAlong(level, p, from, beamTo, spell.beamRadius()), c.ticks));
            }
            if (ACTIVE.get(p.m_20148_()) != c) continue;

            // Incremented after the callbacks, so a channel makes at most 200 tick calls. A
            // release is honoured only once a full pulse period has run. With pulseTicks 10 and a
            // release at tick 3, the channel ends after the tick-9 callbacks, having pulsed only
            // at tick 0.
            c.ticks++;
            // natural end: the 200-tick hard cap, or a release once the first pulse period has run
            if (c.ticks >= 200 || (c.released && c.ticks >= spell.pulseTicks())) {
                finish(c, true);
            }
        }
    }

    /** Runs the callback under the channel's latched power stage and the spell's impact. */
    private static void withContext(Channel c, Runnable body) {
        // The stage scope wraps the impact scope, so the impact is built for the latched stage.
        SpellPower.withStage(c.stage, () ->
                Impact.with(c.player, c.spell.impact(c.stage), body));
    }

    private static void finish(Channel c, boolean stopAnimation) {
        // only the channel asked for; a stale or replaced channel is left alone
        if (!ACTIVE.remove(c.player.m_20148_(), c)) return;
        if (stopAnimation) {
            c.patch.stopPlaying(c.clip);
        }
        // a channel stops gripping when it ends
        PhantomGrip.release(c.player);
        CastGlow.stop(c.player);
        // Runs after removal, so active() is already false inside streamEnd.
        withContext(c, () -> c.spell.streamEnd(c.level, c.player));
        // Every finish sets the lock, whether the end was natural, forced or a failed check.
        RECOVERY.put(c.player.m_20148_(), RECOVERY_TICKS);
    }

    /** All living entities the beam passes through: a box of {@code radius} around each
     *  body hit by the line, unblocked by terrain, excluding the caster. */
    public static List<LivingEntity> targetsAlong(ServerLevel level, LivingEntity caster,
                                                  Vec3 from, Vec3 to, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        // The query box is padded by radius + 1, so bodies whose padded boxes reach the line are
        // fetched.
        AABB box = new AABB(from, to).m_82400_(radius + 1.0);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e != caster && e.m_6084_()) {
                // Line of sight is tested to the body's mid-height point.
                Vec3 centre = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
                AABB around = e.m_20191_().m_82400_(radius);
                // A start point inside the padded box also counts, since a clip that starts inside
                // a box may report no hit.
                boolean onVector = around.m_82390_(from) || around.m_82371_(from, to).isPresent();
                var seen = level.m_45547_(new ClipContext(from, centre,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster));
                // Only a body with no block between the hand and its centre is returned.
                if (onVector && seen.m_6662_() == HitResult.Type.MISS) out.add(e);
            }
        }
        return out;
    }

    /** True while the recovery lock after a channel end is running. */
    public static boolean inRecovery(ServerPlayer player) {
        return RECOVERY.containsKey(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // finish sets a recovery lock, and the removals below then clear it with any queued
        // release.
        var id = event.getEntity().m_20148_();
        var c = ACTIVE.get(id);
        // clear all of the player's state along with the channel
        if (c != null) finish(c, false);
        PRE_RELEASED.remove(id);
        RECOVERY.remove(id);
    }
}
