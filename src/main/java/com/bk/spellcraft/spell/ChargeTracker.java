package com.bk.spellcraft.spell;

import com.bk.spellcraft.gameasset.SpellMotions;
import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.staff.CastGlow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class ChargeTracker {
    /**
     * Per-player hold state. When a grip was placed, start lies two ticks ahead, so held ticks
     * stay negative until the deferred start is due.
     */
    private static final class Charging {
        final ServerPlayer player;
        final String spellId;
        long start;
        boolean animationStarted;
        /** Explicit-chain swing this charge charges for (0 for an implicit charge). */
        final int swingIndex;
        /** Patch and charge clip captured at press time, for the deferred start. */
        final ServerPlayerPatch patch;
        final AnimationManager.AnimationAccessor<? extends StaticAnimation> chargeClip;
        boolean released;
        /**
         * Starts at 1 and only ever increases.
         */
        int lastStage = 1;

        Charging(ServerPlayer player, String spellId, long start, int swingIndex,
                 ServerPlayerPatch patch,
                 AnimationManager.AnimationAccessor<? extends StaticAnimation> chargeClip) {
            this.player = player;
            this.spellId = spellId;
            this.start = start;
            this.swingIndex = swingIndex;
            this.patch = patch;
            this.chargeClip = chargeClip;
        }
    }

    /**
     * One charge per player; a new press replaces the previous entry.
     */
    private static final Map<UUID, Charging> ACTIVE = new HashMap<>();

    private ChargeTracker() {
    }

    public static boolean charging(ServerPlayer player) {
        // An active SourceCasting counts as charging even without an entry here.
        return SourceCasting.active(player) || ACTIVE.containsKey(player.m_20148_());
    }

    public static Spell chargingSpell(ServerPlayer player) {
        if (SourceCasting.active(player)) {
            return SourceCasting.spell(player);
        }
        Charging charging = ACTIVE.get(player.m_20148_());
        return charging == null ? null : Spells.byId(charging.spellId);
    }

    public static void press(ServerPlayer player, Spell spell, ServerPlayerPatch patch, Spell.CastHand hand) {
        SpellCasting.Prepared prepared = new SpellCasting.Prepared(patch, null, hand);
        // If SourceCasting accepts the press, no entry is made here and its own charge handling
        // applies.
        if (SourceCasting.begin(player, spell, prepared, true, 0)) {
            return;
        }
        // A spell motion brings its own charge clip; otherwise a staff swing picks the
        // chain's next swing, and any other group uses its own charge clip.
        SpellMotions.Motion motion = SpellMotions.of(spell, hand);
        // A swing index of 0 means no explicit chain swing.
        int swingIndex = motion == null && spell.group() == AnimationGroup.STAFF_SWING
                ? StaffSwingChain.chooseIndex(player) : 0;
        String chargeBase = swingIndex > 0
                ? StaffSwingChain.chargeBase(swingIndex) : spell.group().chargeClip();
        // May be null: the charge then runs without a clip, and activeAnimation treats it as
        // always live.
        AnimationManager.AnimationAccessor<? extends StaticAnimation> chargeClip = motion != null ? motion.charge()
                : chargeBase != null ? SpellCasting.clipFor(chargeBase, hand) : null;
        // A left-hand or both-handed charge takes the phantom grip first.
        boolean gripped = false;
        if (hand == Spell.CastHand.LEFT
                || (motion != null ? motion.bothHands() : SpellCasting.bothHanded(spell.animation()))) {
            // When grip returns true, the animation start is deferred to the server tick after the
            // two-tick delay.
            gripped = PhantomGrip.grip(player, 4);
        }
        // A placed phantom grip delays the charge start by two ticks.
        Charging charging = new Charging(player, spell.id(),
                player.m_284548_().m_46467_() + (gripped ? 2 : 0),
                swingIndex, patch, chargeClip);
        ACTIVE.put(player.m_20148_(), charging);
        if (!gripped) {
            startAnimation(charging);
        }
        // The glow starts at 0 held ticks against a maximum of 1; the server tick refreshes it
        // with the real maximum.
        CastGlow.charge(player, spell, 0L, 1);
    }

    /** Starts the charge animation — at press, or once a delayed start is due. */
    private static void startAnimation(Charging charging) {
        charging.animationStarted = true;
        if (charging.chargeClip != null) {
            charging.patch.playAnimationSynchronized(charging.chargeClip, 0.0F);
        }
    }

    /** A charge clip whose player still runs and still IS the clip — liveness alone is
     * not enough. */
    private static boolean activeAnimation(Charging charging) {
        if (charging.chargeClip == null) {
            return true; // no charge clip: nothing can end it
        }
        AnimationPlayer clock = charging.patch.getAnimator().getPlayerFor(charging.chargeClip);
        return clock != null && !clock.isEnd()
                && clock.getRealAnimation() != null
                && clock.getRealAnimation().get() == charging.chargeClip.get();
    }

    public static void cancel(ServerPlayer player) {
        SourceCasting.cancel(player);
        Charging charging = ACTIVE.remove(player.m_20148_());
        CastGlow.stop(player);
        if (charging != null && charging.chargeClip != null) {
            charging.patch.stopPlaying(charging.chargeClip); // an interrupted charge loop must not hang
        }
    }

    public static void release(ServerPlayer player) {
        if (SourceCasting.active(player)) {
            SourceCasting.release(player);
            return;
        }
        Charging charging = ACTIVE.get(player.m_20148_());
        if (charging == null) {
            return;
        }
        Spell spell = Spells.byId(charging.spellId);
        Spell.ChargeProfile profile = spell == null ? null : spell.chargeProfile();
        // An unknown spell or one with no charge profile is dropped without firing.
        if (profile == null) {
            ACTIVE.remove(player.m_20148_());
            return;
        }
        long heldTicks = player.m_284548_().m_46467_() - charging.start;
        // An early release does not cancel the charge. With minTicks 10, a release at 6 ticks
        // fires on the server tick once 10 are held.
        if (heldTicks >= profile.minTicks() && charging.animationStarted && activeAnimation(charging)) {
            ACTIVE.remove(player.m_20148_());
            fire(player, spell, profile.stageFor(heldTicks), charging.swingIndex);
        } else {
            // Too short, or the animation hasn't started yet: mark it released so the
            // server tick fires it once the minimum is reached.
            charging.released = true;
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs at tick end and returns at once when nobody is charging.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Charging>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Charging charging = iterator.next().getValue();
            ServerPlayer player = charging.player;
            // Removed or dead players are dropped without stopping the glow.
            if (player.m_213877_() || !player.m_6084_()) {
                iterator.remove();
                continue;
            }
            Spell spell = Spells.byId(charging.spellId);
            Spell.ChargeProfile profile = spell == null ? null : spell.chargeProfile();
            if (profile == null) {
                iterator.remove();
                continue;
            }
            long heldTicks = player.m_284548_().m_46467_() - charging.start;
            // Casting mode off or the catalyst no longer allowed: drop the charge.
            if (!CastingMode.enabled(player) || !SpellCasting.catalystAllowed(player, spell)) {
                iterator.remove();
                CastGlow.stop(player);
                continue;
            }
            if (!charging.animationStarted) {
                if (heldTicks < 0) {
                    continue; // delayed start not due yet
                }
                // The delayed start only begins if the player can still use skills.
                if (!charging.patch.getEntityState().canUseSkill()) {
                    iterator.remove();
                    CastGlow.stop(player);
                    continue;
                }
                startAnimation(charging);
            }
            // If the charge clip was interrupted or replaced, the charge ends without firing.
            if (!activeAnimation(charging)) {
                iterator.remove();
                CastGlow.stop(player);
                continue;
            }
            // Reaching maxTicks fires even while still held. Example: maxTicks 40 fires at stage
            // stageFor(40) on the 40th held tick.
            if (heldTicks >= profile.maxTicks() || (charging.released && heldTicks >= profile.minTicks())) {
                iterator.remove();
                fire(player, spell, profile.stageFor(heldTicks), charging.swingIndex);
            } else {
                // Still charging: keep the phantom grip and apply the charge slow.
                PhantomGrip.extend(player, 4);
                int chargeSlow = spell.chargeSlowAmp();
                if (chargeSlow >= 0) {
                    // Lasts 5 ticks and is renewed each tick while charging, so it wears off
                    // within 5 ticks after the charge ends. A negative chargeSlowAmp applies no
                    // slow.
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                            5, chargeSlow, false, false, false));
                }
                // A negative jump boost keeps the player from jumping while charging.
                if (spell.blocksJumpWhileCharging()) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19603_,
                            5, -5, false, false, false));
                }
                feedback(player, charging, profile, heldTicks);
            }
        }
    }

    private static void feedback(ServerPlayer player, Charging charging, Spell.ChargeProfile profile,
                                 long heldTicks) {
        int stage = profile.stageFor(heldTicks);
        Spell spell = Spells.byId(charging.spellId);
        if (spell != null) {
            spell.chargeTick(player.m_284548_(), player, stage, heldTicks);
        }
        if (stage > charging.lastStage) {
            charging.lastStage = stage;
        }
        // Refresh the cast glow every five ticks.
        if (heldTicks % 5L == 0L) {
            CastGlow.charge(player, spell, heldTicks, profile.maxTicks());
        }
    }

    private static void fire(ServerPlayer player, Spell spell, int stage, int swingIndex) {
        // The caller has already removed the entry, so any early return here drops the charge
        // without casting.
        SpellCasting.Prepared prepared = SpellCasting.prepare(player, spell);
        if (prepared == null) {
            return; // no cast could be prepared
        }
        if (!prepared.patch().getEntityState().canUseSkill()) {
            return; // the player can't use skills right now
        }
        // A charge release without enough mana fails like an instant cast. The chain slot
        // does not advance, so the next press retries the same swing.
        if (!player.m_7500_() && SpellMana.mana(player) < SpellMana.costOf(player, spell, stage)) {
            FailedCasting.play(player, prepared.hand());
            return;
        }
        // A chained staff swing releases into the swing chosen at press time.
        if (swingIndex > 0) {
            var swingClip = SpellCasting.clipFor(
                    StaffSwingChain.swingBase(swingIndex), prepared.hand());
            if (swingClip != null) {
                prepared = new SpellCasting.Prepared(
                        prepared.patch(), swingClip, prepared.hand());
            }
            // The chain advances only when a swing actually goes on to commit.
            StaffSwingChain.recordSwing(player, swingIndex);
        }
        SpellMotions.Motion motion = SpellMotions.of(spell, prepared.hand());
        // A spell motion's release clip replaces the chain swing clip chosen above.
        if (motion != null) {
            prepared = new SpellCasting.Prepared(prepared.patch(),
                    motion.release(), prepared.hand(), motion.releaseOffset());
        }
        SpellCasting.commit(player, spell, prepared, stage);
    }

    /** An in-progress hold must not survive logout. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Also forgets the player's swing chain state.
        ACTIVE.remove(event.getEntity().m_20148_());
        StaffSwingChain.forget(event.getEntity().m_20148_());
    }
}
