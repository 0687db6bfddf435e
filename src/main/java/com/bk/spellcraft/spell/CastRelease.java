/*
 * Tracks one waiting cast per player in ACTIVE and, once its animation passes the release time,
 * pays mana and runs the spell inside an emission context. After that it keeps the cast in
 * RELEASED while the clip still plays. A per-player generation in GENERATIONS ties each Pending to
 * the latest begin, so a cancel or a newer begin makes older Pendings and their scheduled
 * emissions fail valid(). Each server tick first sweeps released casts, renewing their sound or
 * stopping the glow, then moves waiting casts through a delayed start, clip checks and release.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.power.Impact;
import com.bk.spellcraft.power.SpellPower;
import com.bk.spellcraft.staff.CastGlow;
import com.bk.spellcraft.vfx.effect.EffectTicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;

/**
 * Watches a started cast animation every server tick and releases the
 * spell once the animation reaches its release time. Mana is consumed at
 * release, so a cast that is interrupted before then costs nothing.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class CastRelease {

    /**
     * Everything needed to release one cast, fixed when the cast begins, plus whether its
     * animation has started yet.
     */
    private static final class Pending {
        final ServerPlayer player;
        final ServerLevel level;
        final Spell spell;
        final SpellCasting.Prepared prepared;
        final int stage;
        final float releaseTime;
        /**
         * Fixed at begin and paid only at release, so mana spent in between does not change the
         * price; zero when payMana was false, which also skips payment.
         */
        final float cost;
        /**
         * Held items recorded at begin and compared in valid(), so changing either hand ends the
         * cast.
         */
        final ItemStack main, off;
        /**
         * With startAfter at tick 1000 and a clip of 40 ticks, expires is 1000 + max(100, 140) =
         * 1140; a clip of 0 ticks or less still gets 100 ticks.
         */
        final long startAfter, expires, generation;
        boolean started;

        Pending(ServerPlayer player, Spell spell, SpellCasting.Prepared prepared, int stage,
                float releaseTime, boolean payMana, boolean equipmentChanged) {
            this.player = player;
            this.level = player.m_284548_();
            this.spell = spell;
            this.prepared = prepared;
            this.stage = stage;
            this.releaseTime = releaseTime;
            this.cost = payMana ? SpellMana.costOf(player, spell, stage) : 0.0F;
            this.main = player.m_21205_().m_41777_();
            this.off = player.m_21206_().m_41777_();
            this.startAfter = level.m_46467_() + (equipmentChanged ? 2 : 0);
            int clipTicks = SpellCasting.clipTicks(prepared.clip());
            this.expires = startAfter + Math.max(100, clipTicks + 100);
            // The counter starts at 0, so the first generation is 1 and never matches the -1
            // default that valid() uses for a missing entry.
            this.generation = ++nextGeneration;
        }

        boolean valid() {
            long expected = GENERATIONS.getOrDefault(player.m_20148_(), -1L);
            // A newer begin or a cancel changes or removes the player's generation, so this
            // Pending and every emission scheduled from it stop counting.
            return expected == generation
                    && !player.m_213877_()
                    && player.m_6084_()
                    && player.m_284548_() == level
                    && CastingMode.enabled(player)
                    && SpellCasting.catalystAllowed(player, spell)
                    && ItemStack.m_150942_(main, player.m_21205_())
                    && ItemStack.m_150942_(off, player.m_21206_());
        }
    }

    private static final Map<UUID, Pending> ACTIVE = new HashMap<>();

    /** The cast whose emission context is currently active. */
    private static final ThreadLocal<Pending> EMITTING = new ThreadLocal<>();
    /**
     * Generation of each player's latest cast; it outlives ACTIVE after release so released casts
     * and scheduled emissions stay valid until swept.
     */
    private static final Map<UUID, Long> GENERATIONS = new HashMap<>();

    /** Casts already released whose animation is still playing. */
    private static final Map<UUID, Pending> RELEASED = new HashMap<>();
    private static long nextGeneration;

    private CastRelease() {}

    public static SourceStages.Cue emissionCue(LivingEntity caster) {
        // Non-player casters are served by NpcCasting instead of this class.
        return caster instanceof ServerPlayer player
                ? emissionCue(player)
                : NpcCasting.emissionCue(caster);
    }

    public static boolean scheduleHandEmission(LivingEntity caster, float delay,
                                               Runnable effect) {
        return caster instanceof ServerPlayer player
                ? scheduleHandEmission(player, delay, effect)
                : NpcCasting.scheduleHandEmission(caster, delay, effect);
    }

    /**
     * Cue of the clip of the cast currently emitting for this player, or
     * null outside of an emission context.
     */
    public static SourceStages.Cue emissionCue(ServerPlayer player) {
        // Only the cast set by inContext on this thread counts, and only for the same player
        // object.
        Pending origin = EMITTING.get();
        return origin != null && origin.player == player
                ? SourceStages.cue(origin.prepared.clip())
                : null;
    }

    /**
     * Schedule work relative to the currently emitting cast animation.
     * During link animations the callback keeps waiting. Delays are
     * elapsed animation seconds after the release time.
     */
    public static boolean scheduleHandEmission(ServerPlayer player, float delay,
                                               Runnable effect) {
        Pending origin = EMITTING.get();
        // Outside an emission context nothing is scheduled and false tells the caller to handle
        // the effect itself.
        if (origin == null || origin.player != player) return false;
        if (!(delay >= 0.0F && Float.isFinite(delay)))
            throw new IllegalArgumentException("Invalid hand emission delay");
        // A zero delay runs at once, inside the emission context that is already set.
        if (delay == 0.0F) {
            effect.run();
            return true;
        }

        // With a release time of 0.4 s and a delay of 0.25 s, the effect fires once the clip's
        // elapsed time reaches 0.65 s.
        float at = origin.releaseTime + delay;
        EffectTicker.add(() -> {
            if (!origin.valid()) return true;
            if (origin.level.m_46467_() > origin.expires) return true;
            AnimationPlayer clock = origin.prepared.patch().getAnimator()
                    .getPlayerFor(origin.prepared.clip());
            if (clock == null
                    || clock.getRealAnimation() == null
                    || clock.getRealAnimation().get() != origin.prepared.clip().get()) {
                // The clip was replaced by another animation, so the task ends without running the
                // effect.
                return true;
            }
            if (clock.getAnimation().get().isLinkAnimation()) return false;
            // The small epsilon keeps float rounding from missing a target equal to the elapsed
            // time.
            if (clock.getElapsedTime() + 0.00001F >= at) {
                inContext(origin, effect);
                return true;
            }
            // A clip that ends before reaching the target drops the effect instead of waiting
            // forever.
            return clock.isEnd();
        });
        return true;
    }

    private static void inContext(Pending origin, Runnable effect) {
        // The previous context is kept so nested emissions restore it afterwards rather than
        // clearing it.
        Pending outer = EMITTING.get();
        EMITTING.set(origin);
        try {
            // The aim frame is captured for the cast's hand at the moment of emission, then power
            // stage and impact are layered around the effect.
            CastAim.Frame frame = CastAim.captureFrame(origin.player, origin.prepared.hand());
            CastAim.withFrame(origin.player, frame,
                    () -> SpellPower.withStage(origin.stage,
                    () -> Impact.with(origin.player, origin.spell.impact(origin.stage), effect)));
        } finally {
            if (outer == null) EMITTING.remove(); else EMITTING.set(outer);
        }
    }

    public static boolean pending(ServerPlayer player) {
        // Only a cast waiting for release counts; released casts sit in RELEASED and do not.
        return ACTIVE.containsKey(player.m_20148_());
    }

    /** The spell of the player's cast waiting for its release; null when none waits. */
    public static Spell spell(ServerPlayer player) {
        Pending pending = ACTIVE.get(player.m_20148_());
        return pending == null ? null : pending.spell;
    }

    /**
     * Whether the given clip belongs to this player's released cast that
     * is still valid.
     */
    static boolean releasedFrom(ServerPlayer player, AnimationManager.AnimationAccessor<?> clip) {
        Pending released = RELEASED.get(player.m_20148_());
        // Clip accessors are compared by reference, and a released cast that is no longer valid
        // never matches.
        return released != null && released.prepared.clip() == clip && released.valid();
    }

    static void begin(ServerPlayer player, Spell spell, SpellCasting.Prepared prepared,
                      int stage, float releaseTime, boolean payMana,
                      boolean equipmentChanged) {
        // Cancelling first stops the old glow and locks and drops its generation, so its delayed
        // emissions end.
        cancel(player);
        Pending pending = new Pending(player, spell, prepared, stage, releaseTime, payMana,
                equipmentChanged);
        GENERATIONS.put(player.m_20148_(), pending.generation);
        ACTIVE.put(player.m_20148_(), pending);
        // After an equipment change the animation is not started here; the tick starts it once
        // startAfter is reached.
        if (!equipmentChanged) start(pending);
    }

    private static void start(Pending pending) {
        pending.started = true;
        SpellCasting.startAnimation(pending.player, pending.spell, pending.prepared);
    }

    public static void cancel(ServerPlayer player) {
        Pending released = RELEASED.remove(player.m_20148_());
        GENERATIONS.remove(player.m_20148_());
        // All three entries are cleared so neither the tick nor the sweep touches this cast again.
        Pending pending = ACTIVE.remove(player.m_20148_());
        // An active stream keeps its glow.
        if ((pending != null || released != null) && !StreamChannel.active(player)) CastGlow.stop(player);
        // Swing and chain locks are cleared only when a waiting cast is cancelled, not one already
        // released.
        if (pending != null) {
            SkillGate.clearSwing(player);
            ChainLock.clear(player);
        }
    }

    private static void sweepReleased() {
        // Iterating a copy lets entries be removed during the loop; the identity check skips casts
        // already replaced.
        for (Pending released : List.copyOf(RELEASED.values())) {
            UUID id = released.player.m_20148_();
            if (RELEASED.get(id) != released) continue;

            // The sound is renewed only while the released clip itself
            // is still playing.
            boolean valid = released.valid()
                    && released.level.m_46467_() <= released.expires;
            if (valid) {
                AnimationPlayer clock = released.prepared.patch().getAnimator()
                        .getPlayerFor(released.prepared.clip());
                // The released clip must still be playing and must not be ended, or the cast is
                // dropped.
                valid = clock != null
                        && !clock.isEnd()
                        && clock.getRealAnimation() != null
                        && clock.getRealAnimation().get()
                        == released.prepared.clip().get();
            }
            if (valid) {
                CastGlow.renewSound(released.player, released.spell);
                continue;
            }
            // The conditional removes affect only this exact cast, so a newer cast's entries are
            // left in place.
            if (!RELEASED.remove(id, released)) continue;
            // If a newer cast now owns the generation, its glow must stay on.
            if (!GENERATIONS.remove(id, released.generation)) continue;
            if (StreamChannel.active(released.player)
                    || ACTIVE.containsKey(id)
                    || SourceCasting.active(released.player)) continue;
            CastGlow.stop(released.player);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Released casts are swept even when no cast is waiting.
        sweepReleased();
        if (ACTIVE.isEmpty()) return;

        // A copy is iterated because cancel and spell.cast can change ACTIVE while the loop runs.
        for (Pending pending : List.copyOf(ACTIVE.values())) {
            ServerPlayer player = pending.player;
            // Skips a cast that an earlier step in this loop cancelled or replaced.
            if (ACTIVE.get(player.m_20148_()) != pending) continue;
            if (!pending.valid() || pending.level.m_46467_() > pending.expires) {
                cancel(player);
                continue;
            }
            if (!pending.started) {
                // After an equipment change the start waits a short gap.
                if (pending.level.m_46467_() < pending.startAfter) continue;
                // A start delayed by an equipment change is dropped if skills cannot be used when
                // the gap ends.
                if (!pending.prepared.patch().getEntityState().canUseSkill()) {
                    cancel(player);
                    continue;
                }
                start(pending);
            }

            AnimationPlayer animationPlayer = pending.prepared.patch().getAnimator()
                    .getPlayerFor(pending.prepared.clip());
            // The cast is cancelled once its clip is no longer the animation the player is
            // running.
            if (animationPlayer == null
                    || animationPlayer.getRealAnimation() == null
                    || animationPlayer.getRealAnimation().get()
                    != pending.prepared.clip().get()) {
                cancel(player);
                continue;
            }
            if (!animationPlayer.isEnd()) CastGlow.renewSound(player, pending.spell);
            // Release timing counts only real clip time, so a link animation just waits.
            if (animationPlayer.getAnimation().get().isLinkAnimation()) continue;

            if (animationPlayer.getElapsedTime() + 0.00001F >= pending.releaseTime) {
                // Removed before casting, so spell.cast may begin a new cast without it being
                // overwritten. If payment fails, the glow stops (an active stream keeps it, as in
                // cancel()), the failed-cast effect plays and nothing is cast.
                ACTIVE.remove(player.m_20148_(), pending);
                if (pending.cost > 0.0F && !SpellMana.tryConsume(player, pending.cost)) {
                    if (!StreamChannel.active(player)) CastGlow.stop(player);
                    FailedCasting.play(player, pending.prepared.hand());
                    continue;
                }
                inContext(pending, () -> pending.spell.cast(
                        pending.level, player, pending.prepared.patch(),
                        pending.prepared.hand(), pending.stage));
                // Kept as released unless casting began another cast, which changed the
                // generation. One no longer valid is swept, and its glow stopped, next tick.
                if (GENERATIONS.getOrDefault(player.m_20148_(), -1L) == pending.generation)
                    RELEASED.put(player.m_20148_(), pending);
            } else if (animationPlayer.isEnd()) {
                // The clip ended before reaching its release time.
                cancel(player);
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            cancel(player);
            // cancel clears the chain lock only when a waiting cast existed, so logout clears it
            // in every case.
            ChainLock.clear(player);
        }
    }
}
