/*
 * Cancels EpicFight skill casts for a player while spell animations, spell charges, staff combat
 * or a timed swing lock forbid them. On the server side, it also lets a skill that does go through
 * clear pending spell state. A listener is attached to each player patch when the player joins a
 * level. It runs its checks in a fixed order and returns at the first refusal, so later
 * state-changing steps only see casts that are still going ahead. Swing locks live in one static
 * map: lockSwing fills it, the listener reads it, each server tick prunes it and logout clears it.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.compat.irons.IronCastingAnimations;
import com.bk.spellcraft.gameasset.SpellAnimations;
import com.bk.spellcraft.staff.StaffCombat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillCategory;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

/**
 * Permission gate for EpicFight combat skills: basic attacks, weapon innates,
 * dodges, guards, movers and identity skills are cancelled while spell
 * animations, charges or swing locks are active.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class SkillGate {
    private SkillGate() {}

    /**
     * Fixed key for the cast listener, so a later level join can remove the earlier registration
     * before adding a new one instead of stacking duplicates.
     */
    private static final UUID LISTENER_ID = UUID.fromString("f3f0b6a2-4a1d-4c6b-9b7e-bd2c8a8e5f01");
    /**
     * Keeps the player so the tick sweep can judge the entry without a lookup, plus the absolute
     * level tick at which the lock ends (exclusive).
     */
    private static final class Lock {
        final ServerPlayer player;
        final long until;
        Lock(ServerPlayer player, long until) { this.player = player; this.until = until; }
    }
    /**
     * At most one lock per player UUID; a new lockSwing replaces the old entry rather than keeping
     * the longer of the two.
     */
    private static final Map<UUID, Lock> SWING_LOCK = new HashMap<>();

    /** Hold a player's EF attacks for {@code ticks}. */
    public static void lockSwing(ServerPlayer player, int ticks) {
        // The end is absolute: at level tick 1000 with ticks 10, until is 1010, so attacks are
        // held through tick 1009. A later call overwrites the lock, even with a shorter one.
        SWING_LOCK.put(player.m_20148_(), new Lock(player, player.m_284548_().m_46467_() + ticks));
    }

    public static void clearSwing(ServerPlayer player) {
        SWING_LOCK.remove(player.m_20148_());
    }

    /**
     * True only while the current tick is below until, so an expired entry the sweep has not yet
     * removed already reads as unlocked.
     */
    private static boolean swingLocked(ServerPlayer player) {
        Lock lock = SWING_LOCK.get(player.m_20148_());
        return lock != null && player.m_284548_().m_46467_() < lock.until;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Non-player entities are ignored; the event fires again on each level join, hence the
        // remove-then-add below.
        if (!(event.getEntity() instanceof Player player)) return;
        EpicFightCapabilities.getPlayerPatchAsOptional(player).ifPresent(patch -> {
            // Replace any prior registration so the listener is only added once.
            patch.getEventListener().removeListener(PlayerEventListener.EventType.SKILL_CAST_EVENT, LISTENER_ID);
            patch.getEventListener().addEventListener(PlayerEventListener.EventType.SKILL_CAST_EVENT, LISTENER_ID,
                    ev -> {
                // A container with no skill has nothing to gate.
                Skill skill = ev.getSkillContainer().getSkill();
                if (skill == null) return;
                // Skills outside the six gated categories pass untouched and also skip the cleanup
                // steps further down.
                if (!isActiveCategory(skill.getCategory())) return;

                SkillCategory category = skill.getCategory();
                // Basic attacks and weapon innates are treated alike for every attack-only check.
                boolean attack = category == SkillCategories.BASIC_ATTACK || category == SkillCategories.WEAPON_INNATE;
                PlayerPatch<?> playerPatch = ev.getPlayerPatch();
                // These first checks run on either logical side.
                if (IronCastingAnimations.blocksActions(playerPatch.getOriginal())) {
                    ev.setCanceled(true);
                    return;
                }
                if (attack && IronCastingAnimations.busy(playerPatch.getOriginal())) {
                    ev.setCanceled(true);
                    return;
                }
                if (category == SkillCategories.GUARD && CastGuard.blocks(playerPatch)) {
                    ev.setCanceled(true);
                    return;
                }
                if (attack && StaffCombat.blocksEfAttack(playerPatch)) {
                    ev.setCanceled(true);
                    return;
                }
                if (attack && (beamPlaying(playerPatch) || signPlaying(playerPatch)
                        || FailedCasting.attackLocked(playerPatch))) {
                    ev.setCanceled(true);
                    return;
                }
                // The remaining checks use server-side state only.
                if (!playerPatch.isLogicalClient()) {
                    // The server branch needs a ServerPlayer for the swing-lock map and the
                    // tracker calls.
                    if (playerPatch.getOriginal() instanceof ServerPlayer sp) {
                        // A swing lock refuses every gated category, not only attacks.
                        if (swingLocked(sp)) {
                            ev.setCanceled(true);
                            return;
                        }
                        if (ChargeTracker.charging(sp)) {
                            // Attacks stay blocked while Spew charges; any other
                            // executable skill cancels the charge.
                            if (attack && ChargeTracker.chargingSpell(sp) instanceof SpewSpell) {
                                ev.setCanceled(true);
                                return;
                            }
                            // Only a skill that would really run cancels the charge. An attack
                            // refused during a Spew charge leaves the charge running, and an attack
                            // cancels it only once the staff check below lets it through.
                            if (!attack && ev.isExecutable() && !ev.isCanceled()) ChargeTracker.cancel(sp);
                        } else if (category == SkillCategories.DODGE) {
                            // A dodge with no charge running ends the stream channel at once; the
                            // dodge itself is allowed.
                            StreamChannel.endNow(sp);
                        } else if (attack && StreamChannel.inRecovery(sp)) {
                            // During stream recovery only attacks are refused; other categories
                            // continue.
                            ev.setCanceled(true);
                            return;
                        }
                        // StaffCombat.onAttack is consulted only for attacks still going ahead,
                        // with a weapon-innate flag. Attacks refused by the checks above never
                        // reach it, and a false return refuses the attack here.
                        if (attack && ev.isExecutable() && !ev.isCanceled()
                                && !StaffCombat.onAttack(sp, category == SkillCategories.WEAPON_INNATE)) {
                            ev.setCanceled(true);
                            return;
                        }
                        // Only an attack the staff check allowed gets here. A Spew charge already
                        // returned above, so this cancels any other charge.
                        if (attack && ev.isExecutable() && !ev.isCanceled() && ChargeTracker.charging(sp))
                            ChargeTracker.cancel(sp);
                        // Any skill that goes through cancels pending releases
                        // and failed casts.
                        if (ev.isExecutable() && !ev.isCanceled()) {
                            // Both cancels run for every gated category that got this far,
                            // including dodges, guards and movers.
                            CastRelease.cancel(sp);
                            FailedCasting.cancel(sp);
                        }
                        // Attack hooks fire last, only after every refusal check has passed.
                        if (attack && ev.isExecutable() && !ev.isCanceled()) SpellAttackHooks.fire(sp);
                    }
                }
            });
        });
    }

    private static boolean isActiveCategory(SkillCategory category) {
        return category == SkillCategories.BASIC_ATTACK
                || category == SkillCategories.DODGE
                || category == SkillCategories.WEAPON_INNATE
                || category == SkillCategories.GUARD
                || category == SkillCategories.MOVER
                || category == SkillCategories.IDENTITY;
    }

    /**
     * Either staff forward clip, right or left, counts as a beam.
     */
    private static boolean beamPlaying(PlayerPatch<?> patch) {
        return playing(patch, SpellAnimations.STAFF_FORWARD_RIGHT)
                || playing(patch, SpellAnimations.STAFF_FORWARD_LEFT);
    }

    private static boolean signPlaying(PlayerPatch<?> patch) {
        return playing(patch, SpellAnimations.BUFF);
    }

    /**
     * Compares the accessor by reference against the animator's real animation, and also requires
     * that the player has not ended; a null accessor counts as not playing.
     */
    private static boolean playing(PlayerPatch<?> patch,
                                   AnimationManager.AnimationAccessor<StaticAnimation> animation) {
        if (animation == null) return false;
        AnimationPlayer player = patch.getAnimator().getPlayerFor(animation);
        return player != null && !player.isEnd() && player.getRealAnimation() == animation;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase sweeps, and the sweep is skipped when no lock exists.
        if (event.phase != TickEvent.Phase.END || SWING_LOCK.isEmpty()) return;
        // Drops each lock whose player reports m_213877_() or whose end tick has been reached, so
        // entries do not pile up for players that never hit the logout handler.
        SWING_LOCK.values().removeIf(lock -> lock.player.m_213877_()
                || lock.player.m_284548_().m_46467_() >= lock.until);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout removes the lock at once instead of waiting for the sweep.
        SWING_LOCK.remove(event.getEntity().m_20148_());
    }
}
