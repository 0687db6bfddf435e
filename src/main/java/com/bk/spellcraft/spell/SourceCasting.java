/*
 * Drives a staged spell cast per player from begin to a committed release. begin builds an Active
 * record from the spell's stage plan, then each server tick moves it from the entry clip through
 * the charge clip to dispatch. dispatch checks mana and passes the chosen clip and power to
 * SpellCasting.commitResolved. ACTIVE holds the cast in flight and LAST the most recently released
 * stage. nextCombo reads LAST so a press inside a combo window continues the same family on the
 * same hand instead of reopening with the entry clip. release records an early release with power
 * from elapsed charge ticks, while cancel or a failed validity check tears down glow, chain lock,
 * charge motion and the playing clip.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.spell.spells.CarianBladeSpell;
import com.bk.spellcraft.staff.CastGlow;
import com.bk.spellcraft.staff.Conjure;
import com.bk.spellcraft.vfx.SpellTakeoffSound;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Stage-based casting: entry, charge and release clips driven each server
 * tick, with combo continuation between stages of the same family. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class SourceCasting {
    private SourceCasting() {}

    /**
     * Mutable state of one cast. fireRole names the charged stage and normalRole the stage for a
     * release that stops short; the two are equal when a combo stage has no usable cancel stage.
     */
    private static final class Active {
        final ServerPlayer player;
        final ServerLevel level;
        final Spell spell;
        final SpellCasting.Prepared prepared;
        final SourceStages.Plan plan;
        final String fireRole;
        final String normalRole;
        final ItemStack main;
        final ItemStack off;
        final long start;
        final boolean pay;
        /**
         * 0 lets power come from charge time; any positive value fixes the dispatch power, and 1
         * also starts the cast already released.
         */
        final int forcedStage;
        boolean entry;
        boolean started;
        boolean released;
        int releasedPower;
        SourceStages.Stage stage;
        /**
         * The clip currently playing for this cast; tick cancels the cast if the animator is on
         * anything else.
         */
        AnimationManager.AnimationAccessor<? extends StaticAnimation> clip;
        Active(ServerPlayer player, Spell spell, SpellCasting.Prepared prepared,
               SourceStages.Plan plan, String fire, String normal, boolean entry,
               boolean pay, int forcedStage, int equipmentDelay) {
            this.player = player;
            this.level = player.m_284548_();
            this.spell = spell;
            this.prepared = prepared;
            this.plan = plan;
            this.fireRole = fire;
            this.normalRole = normal;
            this.entry = entry;
            this.pay = pay;
            this.forcedStage = forcedStage;
            // Snapshots of both hand stacks; valid() compares them with the current hands, so any
            // change to either hand invalidates the cast.
            this.main = player.m_21205_().m_41777_();
            this.off = player.m_21206_().m_41777_();
            // Start is pushed back by equipmentDelay: with delay 2 at level tick 500, start is
            // 502, and tick sees negative relative time until then.
            this.start = level.m_46467_() + equipmentDelay;
            // A forced stage of 1 counts as already released, so release() later does nothing.
            this.released = forcedStage == 1;
        }
        /**
         * Also requires the same level the cast began in, casting mode still on, the catalyst
         * still allowing the spell, and both hands matching their snapshots.
         */
        boolean valid() {
            return !player.m_213877_() && player.m_6084_()
                    && player.m_284548_() == level
                    && CastingMode.enabled(player)
                    && SpellCasting.catalystAllowed(player, spell)
                    && ItemStack.m_150942_(main, player.m_21205_())
                    && ItemStack.m_150942_(off, player.m_21206_());
        }
    }

    /**
     * One in-flight cast per player UUID.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();
    private record Last(String family, SourceStages.Stage stage,
                        AnimationManager.AnimationAccessor<? extends StaticAnimation> clip,
                        Spell.CastHand hand) {}
    /**
     * Survives the cast leaving ACTIVE so the next press can combo off it; cleared by cancel, by a
     * failed mana check and on logout.
     */
    private static final Map<UUID, Last> LAST = new HashMap<>();

    public static boolean active(ServerPlayer player) { return ACTIVE.containsKey(player.m_20148_()); }
    public static Spell spell(ServerPlayer player) {
        Active active = ACTIVE.get(player.m_20148_());
        return active == null ? null : active.spell;
    }

    public static void release(ServerPlayer player) {
        Active active = ACTIVE.get(player.m_20148_());
        if (active != null && !active.released) {
            active.released = true;
            Spell.ChargeProfile profile = active.spell.chargeProfile();
            // Power comes from ticks since start, floored at 0, so a release during the equipment
            // delay reads as zero ticks; without a charge profile it is 1. A second release is
            // ignored.
            active.releasedPower = profile == null ? 1 : profile.stageFor(
                    Math.max(0L, active.level.m_46467_() - active.start));
            ChargeMotion.release(player);
        }
    }

    /**
     * Works with no active cast: charge motion and combo history are cleared either way, and only
     * the rest needs a record.
     */
    public static void cancel(ServerPlayer player) {
        Active active = ACTIVE.remove(player.m_20148_());
        ChargeMotion.clear(player);
        // Cancelling also drops the combo history.
        LAST.remove(player.m_20148_());
        if (active != null) {
            CastGlow.stop(player);
            ChainLock.clear(player);
            // The clip is stopped only if the cast had started, because nothing was played before
            // that.
            if (active.started && active.clip != null) {
                active.prepared.patch().stopPlaying(active.clip);
            }
        }
    }

    /**
     * Used on logout to drop both the cast in flight and the combo history.
     */
    public static void forget(ServerPlayer player) {
        cancel(player);
        LAST.remove(player.m_20148_());
    }

    /** @return the last released clip, or null. */
    static AnimationManager.AnimationAccessor<? extends StaticAnimation> releasedClip(ServerPlayer player) {
        Last last = LAST.get(player.m_20148_());
        return last == null ? null : last.clip();
    }

    static boolean begin(ServerPlayer player, Spell spell, SpellCasting.Prepared prepared,
                         boolean pay, int forcedStage) {
        // With no stage plan for this spell and hand, returns false and changes no state.
        SourceStages.Plan plan = SourceStages.of(spell, prepared.hand());
        if (plan == null) return false;
        // A continuation picks the next stage of the same family; otherwise
        // the cast opens with the entry clip and the "fire" stage.
        String fire = nextCombo(player, prepared, plan);
        String normal = plan.normal();
        boolean entry = fire == null;
        if (entry) {
            fire = "fire";
        } else {
            // Use the matching cancel<N> stage when it has a release,
            // otherwise the fire stage itself.
            String cancel = "cancel" + fire.substring("fire".length());
            normal = plan.stage(cancel) != null
                    && plan.stage(cancel).release() >= 0.0F ? cancel : fire;
        }
        // Any pending release is cancelled before the new cast is recorded.
        CastRelease.cancel(player);
        ItemStack oldOffHand = player.m_21206_().m_41777_();
        Conjure.dissolve(player);
        // Off-hand snapshot taken around Conjure.dissolve; if dissolving changed the off hand,
        // start waits 2 ticks.
        boolean offHandChanged = !ItemStack.m_150942_(oldOffHand, player.m_21206_());
        // Left-hand casts try PhantomGrip.grip with 4; a successful grip also defers start by 2
        // ticks.
        boolean gripped = prepared.hand() == Spell.CastHand.LEFT && PhantomGrip.grip(player, 4);
        Active active = new Active(player, spell, prepared, plan, fire, normal, entry,
                pay, forcedStage, gripped || offHandChanged ? 2 : 0);
        ACTIVE.put(player.m_20148_(), active);
        CastAim.lock(player);
        // Glow starts at zero progress over maxTicks, floored at 1 so a profile with no ticks
        // still gives a positive span.
        CastGlow.charge(player, spell, 0L,
                Math.max(1, spell.chargeProfile() == null ? 1 : spell.chargeProfile().maxTicks()));
        // Deferred casts are started by tick once relative time reaches zero.
        if (!gripped && !offHandChanged) start(active);
        return true;
    }

    /**
     * @return the combo-continuation stage for this family, or null when this
     * press must open the chain (no history on this hand, another family, the
     * previous clip was not released or has ended, or no combo window
     * contains the current time).
     */
    private static String nextCombo(ServerPlayer player, SpellCasting.Prepared prepared,
                                    SourceStages.Plan plan) {
        // Continuation needs a last release on the same hand and family that CastRelease confirms
        // came from that clip.
        Last last = LAST.get(player.m_20148_());
        if (last == null || last.hand() != prepared.hand()
                || !last.family().equals(plan.family())
                || !CastRelease.releasedFrom(player, last.clip())) return null;
        // The last clip must still really be playing, not ended and not in a link transition.
        AnimationPlayer clock = prepared.patch().getAnimator().getPlayerFor(last.clip());
        if (clock == null || clock.isEnd() || clock.getRealAnimation() == null
                || clock.getRealAnimation().get() != last.clip().get()
                || clock.getAnimation().get().isLinkAnimation()) return null;
        SourceStages.Cue cue = SourceStages.cue(last.clip());
        // Windows are tested against shown time, which is elapsed time plus the clip's cue offset:
        // elapsed 0.4 with offset 0.2 tests 0.6.
        float shown = clock.getElapsedTime() + (cue == null ? 0.0F : cue.offset());
        // The first window in the stage's combo list that contains the time and names a stage of
        // the new plan wins.
        for (SourceStages.Window w : last.stage().combo()) {
            if (w.contains(shown) && plan.stage(w.next()) != null) {
                return w.next();
            }
        }
        return null;
    }

    /** Whether casting this spell now would continue a combo family. */
    static boolean canCombo(ServerPlayer player, Spell spell) {
        Spell.CastHand hand = SpellCasting.resolveHand(player);
        SourceStages.Plan plan = SourceStages.of(spell, hand);
        ServerPlayerPatch patch = plan == null ? null
                : EpicFightCapabilities.getServerPlayerPatch(player);
        // Builds a Prepared with a null clip only to query nextCombo for the current hand.
        return patch != null && nextCombo(player, new SpellCasting.Prepared(patch, null, hand), plan) != null;
    }

    private static void start(Active active) {
        active.started = true;
        if (active.entry && active.spell instanceof CarianBladeSpell
                && active.plan.stage("launch").logical().equals(active.plan.stage("fire").logical())) {
            // Launch and fire share the same clip: skip the entry stage.
            afterEntry(active);
            return;
        }
        if (active.entry) {
            // Entry plays the launch stage's full clip with the takeoff sound; tick moves on at
            // the stage's handoff time.
            play(active, active.plan.stage("launch"), false);
            SpellTakeoffSound.start(active.player, active.spell, active.prepared.hand());
        } else {
            afterEntry(active);
        }
    }

    private static void play(Active active, SourceStages.Stage stage, boolean charge) {
        active.stage = stage;
        active.clip = charge ? stage.charge() : stage.full();
        Spell.ChargeProfile profile = active.spell.chargeProfile();
        // Wind-up covers a charge clip, or an entry whose fire stage has no hold point (holdAt at
        // or below 0.00001).
        boolean windup = charge || (active.entry && active.plan.stage(active.fireRole).holdAt() <= 0.00001F);
        // Charge motion runs only for an unreleased, unforced wind-up in a plan without early
        // release that has a charge profile, ending at start plus maxTicks; every other play
        // clears it.
        if (windup && !active.released && active.forcedStage == 0
                && active.plan.earlyReleaseAt() <= 0.0F
                && profile != null) {
            ChargeMotion.begin(active.player, active.clip.get().getRegistryName().toString(),
                    active.start + profile.maxTicks());
        } else {
            ChargeMotion.clear(active.player);
        }
        // Each stage clip is played from time 0.
        active.prepared.patch().playAnimationSynchronized(active.clip, 0.0F);
    }

    private static void afterEntry(Active active) {
        active.entry = false;
        // Carian Blade dispatches the fire stage at power 1 right after entry, with no charge
        // clip.
        if (active.spell instanceof CarianBladeSpell) {
            dispatch(active, active.plan.stage(active.fireRole), false, 1);
            return;
        }
        // A release that arrived during entry, in a plan without early release, skips charging and
        // dispatches the normal stage at the recorded power, at least 1.
        if (active.released && active.plan.earlyReleaseAt() <= 0.0F) {
            dispatch(active, active.plan.stage(active.normalRole), false,
                    Math.max(1, active.releasedPower));
            return;
        }
        // Otherwise the fire stage's charge clip plays and tick decides the release.
        play(active, active.plan.stage(active.fireRole), true);
    }

    private static void dispatch(Active active, SourceStages.Stage stage, boolean fromHold, int power) {
        // The two-argument remove succeeds only if this exact record is still active, so a cast
        // replaced or cancelled meanwhile cannot dispatch.
        if (!ACTIVE.remove(active.player.m_20148_(), active)) return;
        ChargeMotion.clear(active.player);
        // Not enough mana: stop the cast and play the failed-cast animation.
        if (active.pay && !active.player.m_7500_()
                && SpellMana.mana(active.player) < SpellMana.costOf(active.player, active.spell, power)) {
            // On failure the combo history is dropped too, so the next press opens a fresh chain.
            LAST.remove(active.player.m_20148_());
            CastGlow.stop(active.player);
            ChainLock.clear(active.player);
            if (active.clip != null) active.prepared.patch().stopPlaying(active.clip);
            FailedCasting.play(active.player, active.prepared.hand());
            return;
        }
        // A release from the hold plays the stage's tail clip, any other dispatch its full clip;
        // that clip becomes the combo history and the committed animation.
        AnimationManager.AnimationAccessor<StaticAnimation> clip = fromHold
                ? stage.tail() : stage.full();
        LAST.put(active.player.m_20148_(), new Last(active.plan.family(), stage, clip, active.prepared.hand()));
        SpellCasting.Prepared prepared = new SpellCasting.Prepared(
                active.prepared.patch(), clip, active.prepared.hand());
        SpellCasting.commitResolved(active.player, active.spell, prepared, power, active.pay);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Iterates a copy because cancel and dispatch remove entries mid-loop; the identity check
        // skips records replaced or removed since the copy.
        for (Active active : List.copyOf(ACTIVE.values())) {
            if (ACTIVE.get(active.player.m_20148_()) != active) continue;
            long relative = active.level.m_46467_() - active.start;
            // Any cast also ends 1200 ticks after start, whatever its stage.
            if (!active.valid() || relative > 1200L) {
                cancel(active.player);
                continue;
            }
            // Aim lock and phantom grip are renewed every tick while the cast lives, including
            // during the start delay.
            CastAim.renew(active.player);
            PhantomGrip.extend(active.player, 4);
            // Glow refreshes every 5 ticks from start: relative 0, 5, 10 and so on.
            if (relative >= 0L && relative % 5L == 0L) {
                int maxTicks = Math.max(1, active.spell.chargeProfile() == null ? 1
                        : active.spell.chargeProfile().maxTicks());
                CastGlow.charge(active.player, active.spell, relative, maxTicks);
            }
            if (!active.started) {
                if (relative < 0L) continue;
                // The cast is dropped if the player cannot use skills when it
                // would start.
                if (!active.prepared.patch().getEntityState().canUseSkill()) {
                    cancel(active.player);
                    continue;
                }
                start(active);
                // start can dispatch at once and remove the record, which ends this pass.
                if (ACTIVE.get(active.player.m_20148_()) != active) continue;
            }
            AnimationPlayer clock = active.prepared.patch().getAnimator().getPlayerFor(active.clip);
            // If the animator is no longer on this cast's clip, the cast is cancelled.
            if (clock == null || clock.getRealAnimation() == null
                    || clock.getRealAnimation().get() != active.clip.get()) {
                cancel(active.player);
                continue;
            }
            // Link transitions are waited out.
            if (clock.getAnimation().get().isLinkAnimation()) continue;
            float time = clock.getElapsedTime();
            if (active.entry) {
                // Entry hands off once elapsed time reaches the handoff point, within 0.00001; if
                // the entry clip ends first, the cast is cancelled.
                if (time + 0.00001F >= active.stage.handoff()) {
                    afterEntry(active);
                } else if (clock.isEnd()) {
                    cancel(active.player);
                }
                continue;
            }
            // A charge clip that runs out before any dispatch cancels the cast.
            if (clock.isEnd()) {
                cancel(active.player);
                continue;
            }
            // True when a short release and a held release play different stages.
            boolean twoReleases = !active.normalRole.equals(active.fireRole);
            boolean ready = time + 0.00001F >= active.stage.holdAt();
            // Plans with an early-release point make no decision until elapsed time reaches it.
            if (active.plan.earlyReleaseAt() > 0.0F) {
                if (time + 0.00001F < active.plan.earlyReleaseAt()) continue;
                // An early release takes the normal stage; otherwise the held
                // tail fires at power 2 once the hold point is reached.
                if (active.forcedStage == 1 || (active.released && active.forcedStage < 2)) {
                    dispatch(active, active.plan.stage(active.normalRole), false, 1);
                } else if (ready) {
                    dispatch(active, active.stage, true, 2);
                }
                continue;
            }
            Spell.ChargeProfile profile = active.spell.chargeProfile();
            int max = profile == null ? 1 : profile.maxTicks();
            // Power is the forced stage, else the power recorded at release, else the profile's
            // stage for relative time, or 1 without a profile.
            int power = active.forcedStage > 0 ? active.forcedStage
                    : active.releasedPower > 0 ? active.releasedPower
                    : profile == null ? 1 : profile.stageFor(relative);
            // Done once released, forced, or relative reaches maxTicks; without a profile max is
            // 1, so the cast is done once relative reaches 1.
            boolean done = active.released || relative >= max || active.forcedStage > 0;
            if (done && twoReleases && (active.plan.heldRelease()
                    || (!ready && power < 2))) {
                // Finishing before the hold point (or with a held-release plan)
                // plays the normal stage.
                dispatch(active, active.plan.stage(active.normalRole), false,
                        active.plan.heldRelease() ? power : 1);
            } else if (done && ready) {
                // A held release in a two-release plan dispatches at least power 2: profile power
                // 1 at the hold point becomes 2.
                if (twoReleases && !active.plan.heldRelease()) power = Math.max(2, power);
                dispatch(active, active.stage, true, power);
            } else {
                // Still charging: chargeTick gets power at least 1, and the 5-tick effects are
                // reapplied each tick so they lapse shortly after charging stops.
                int stage = Math.max(1, power);
                active.spell.chargeTick(active.level, active.player, stage, relative);
                int slow = active.spell.chargeSlowAmp();
                // A negative chargeSlowAmp applies no effect.
                if (slow >= 0) {
                    active.player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, slow, false, false, false));
                }
                if (active.spell.blocksJumpWhileCharging()) {
                    active.player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 5, -5,
                            false, false, false));
                }
            }
        }
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        // When a player starts tracking a living entity, that entity's charge motion is sent to
        // the new observer.
        if (event.getEntity() instanceof ServerPlayer observer
                && event.getTarget() instanceof LivingEntity actor) {
            ChargeMotion.sync(observer, actor);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) forget(player);
    }
}
