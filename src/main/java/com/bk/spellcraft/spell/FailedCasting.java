package com.bk.spellcraft.spell;

import com.bk.spellcraft.gameasset.FailedCastAnimations;
import com.bk.spellcraft.staff.CastGlow;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Handles a chosen cast that can't be paid for: plays the fizzle animation and drops the
 * would-be cast.
 */
public final class FailedCasting {
    private FailedCasting() {
    }

    /** Plays the mana-fail animation for {@code hand}, drops pending casts and charges, and
     * locks casting while the fizzle plays. */
    public static void play(ServerPlayer player, Spell.CastHand hand) {
        var patch = EpicFightCapabilities.getServerPlayerPatch(player);
        var animation = FailedCastAnimations.of(hand);
        // With no patch, no fizzle clip for the hand, a dead player, or a player outside battle
        // mode, nothing happens and pending casts stay as they are.
        if (patch == null || animation == null || !player.m_6084_()
                || patch.getPlayerMode() != PlayerPatch.PlayerMode.EPICFIGHT) {
            return;
        }
        // Every hand is checked, so a fizzle in either hand blocks a new one and its message.
        if (activeClock(patch) != null) {
            return; // a fizzle already playing is not restarted
        }
        player.m_5661_(Component.m_237113_("Not enough mana."), true);
        // All pending state is cleared before the fizzle starts. ChainLock.clear runs before
        // lockAnimation so the fizzle lock is the only lock left.
        ChargeTracker.cancel(player);
        CastRelease.cancel(player);
        CastBuffer.clear(player);
        SkillGate.clearSwing(player);
        ChainLock.clear(player);
        CastGlow.stop(player);
        patch.playAnimationSynchronized(animation, 0.0F);
        ChainLock.lockAnimation(player, new SpellCasting.Prepared(patch, animation, hand),
                FailedCastAnimations.RECOVERY);
    }

    /** The currently playing fizzle clip; an ended player doesn't count as active. */
    private static AnimationPlayer activeClock(PlayerPatch<?> patch) {
        if (patch == null) {
            return null;
        }
        // Every hand is checked because the fizzle may have been played for the other hand.
        for (Spell.CastHand hand : Spell.CastHand.values()) {
            var clip = FailedCastAnimations.of(hand);
            if (clip == null) {
                continue;
            }
            var clock = patch.getAnimator().getPlayerFor(clip);
            if (clock != null && !clock.isEnd()
                    && clock.getRealAnimation() != null
                    && clock.getRealAnimation().get() == clip.get()) {
                return clock;
            }
        }
        return null;
    }

    /** True while a fizzle plays, including its link animation. */
    public static boolean attackLocked(PlayerPatch<?> patch) {
        var clock = activeClock(patch);
        // A link animation counts as locked whatever its elapsed time.
        return clock != null && (clock.getAnimation().get().isLinkAnimation()
                || clock.getElapsedTime() < FailedCastAnimations.RECOVERY);
    }

    /** Stops any fizzle clip that is still playing. */
    public static void cancel(ServerPlayer player) {
        var patch = EpicFightCapabilities.getServerPlayerPatch(player);
        if (patch == null) {
            return;
        }
        for (Spell.CastHand hand : Spell.CastHand.values()) {
            var clip = FailedCastAnimations.of(hand);
            if (clip == null) {
                continue;
            }
            var clock = patch.getAnimator().getPlayerFor(clip);
            if (clock != null && !clock.isEnd()
                    && clock.getRealAnimation() != null
                    && clock.getRealAnimation().get() == clip.get()) {
                patch.stopPlaying(clip);
            }
        }
    }
}
