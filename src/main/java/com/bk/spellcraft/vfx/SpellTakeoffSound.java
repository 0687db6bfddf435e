/*
 * Tracks messmers_orb casts per caster and plays the art takeoff sound once the caster visibly
 * lifts off. startEntity records a Pending entry holding the caster's held items, position, stage
 * plan and a TakeoffGate. Each server tick checks every entry's validity and lift cue and feeds
 * them, with the caster's current readings, to the gate. It plays the sound when the gate fires
 * and drops entries that turn invalid or whose gate has finished. Logout and server stop remove
 * entries so none outlive their caster.
 */
package com.bk.spellcraft.vfx;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.CastingMode;
import com.bk.spellcraft.spell.Spell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Plays the takeoff sound once when a messmers_orb cast leaves the ground, as long as the caster keeps the same
 *  held items, does not jump in position, and stays in one of the cast's animation stages. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class SpellTakeoffSound {

    /**
     * One entry per caster UUID; a new cast by the same caster replaces the old entry.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    private static final class Pending {
        final LivingEntity caster; final ServerLevel level; final SourceStages.Plan plan;
        /**
         * expires is 60 × 20 = 1200 game ticks after the entry is created.
         */
        final ItemStack main; final ItemStack off; final TakeoffGate gate; final long expires;
        /**
         * Position from the previous tick, updated by tick() after each check so valid() measures
         * movement over one tick.
         */
        Vec3 previous;
        Pending(LivingEntity caster, SourceStages.Plan plan) {
            this.caster = caster; level = (ServerLevel) caster.m_9236_(); this.plan = plan;
            this.main = caster.m_21205_().m_41777_(); this.off = caster.m_21206_().m_41777_();
            // Seeded with the same two readings that tick() passes to advance() on each tick.
            this.gate = new TakeoffGate(caster.m_20096_(), caster.m_20186_());
            previous = caster.m_20182_(); expires = level.m_46467_() + 60L * 20L;
        }

        /**
         * True once the animation is past the cast's launch stage. During the fire stage it waits
         * until offset plus elapsed time reaches 0.15, e.g. offset 0.1 and elapsed 0.05 qualify,
         * with 1e-5 absorbing float rounding.
         */
        boolean visibleLift() {
            LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
            if (patch == null) return false;
            AnimationPlayer clock = patch.getAnimator().getPlayerFor(null);
            // Link animations never count as lift, and neither does a clip without a stage cue.
            if (clock == null || clock.getAnimation().get().isLinkAnimation()
                    || !(clock.getRealAnimation() instanceof AnimationManager.AnimationAccessor<?> accessor)) return false;
            SourceStages.Cue cue = SourceStages.cue(accessor);
            return cue != null && cue.stage() != plan.stage("launch") && (cue.stage() != plan.stage("fire")
                    || cue.offset() + clock.getElapsedTime() + 1e-5 >= 0.15f);
        }
        boolean valid() {
            // Tracking ends on any of these: a change of level, expiry, casting mode disabled for
            // a player, changed held items, or a move past the limit of 16 measured against last
            // tick's position.
            if (!caster.m_6084_() || caster.m_213877_() || (ServerLevel) caster.m_9236_() != level
                    || level.m_46467_() > expires || caster instanceof ServerPlayer sp
                    && !CastingMode.enabled(sp) || !ItemStack.m_150942_(main, caster.m_21205_())
                    || !ItemStack.m_150942_(off, caster.m_21206_()) || caster.m_20182_().m_82557_(previous) > 16)
                return false;
            LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
            if (patch == null) return false;
            AnimationPlayer clock = patch.getAnimator().getPlayerFor(null);
            if (clock == null || clock.isEnd() || !(clock.getRealAnimation() instanceof AnimationManager.AnimationAccessor<?> accessor)) return false;
            SourceStages.Cue cue = SourceStages.cue(accessor);
            // The current animation must still belong to one of the plan's stages; any other
            // animation cancels tracking.
            return cue != null && plan.stages().containsValue(cue.stage());
        }
    }

    private SpellTakeoffSound() {}

    public static void start(ServerPlayer sp, Spell spell, Spell.CastHand hand) {
        startEntity(sp, spell, hand);
    }

    public static void startEntity(LivingEntity caster, Spell spell, Spell.CastHand hand) {
        if (caster == null) return;
        // Removed first, so a new cast always cancels the previous pending one, even when the new
        // cast does not qualify.
        PENDING.remove(caster.m_20148_());
        // Only messmers_orb casts started while the caster is alive and grounded are tracked.
        if (!caster.m_6084_() || !caster.m_20096_() || spell == null || !"messmers_orb".equals(spell.id())) return;
        SourceStages.Plan plan = SourceStages.of(spell, hand);
        // Casts without a stage plan are not tracked.
        if (plan != null) PENDING.put(caster.m_20148_(), new Pending(caster, plan));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // END phase only, so each entry is checked once per server tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        var iterator = PENDING.values().iterator();
        while (iterator.hasNext()) {
            Pending pending = iterator.next();
            LivingEntity caster = pending.caster;
            // Computed before advance, so the gate learns the entry is invalid on the same tick it
            // is dropped.
            boolean valid = pending.valid();
            if (pending.gate.advance(caster.m_20096_(), caster.m_20186_(), valid, pending.visibleLift()))
                pending.level.m_6263_(null, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(),
                        ReviewedSpellSounds.takeoff(), SoundSource.PLAYERS, 0.8f, 1f);
            pending.previous = caster.m_20182_();
            // Removal goes through the iterator so the map can shrink during the loop.
            if (!valid || pending.gate.finished()) iterator.remove();
        }
    }

    /**
     * Drops a departing player's entry so no stale caster keeps being ticked.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { PENDING.remove(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { PENDING.clear(); }
}
