/*
 * Keeps two kinds of per-player cast lock, keyed by UUID, and answers whether one still holds.
 * lock() sets a world-tick deadline, while lockAnimation() ties the lock to an Epic Fight clip
 * until it ends or passes a given elapsed time. locked() checks a pending CastRelease first, then
 * the animation lock, then the tick deadline. Expired entries are only removed when locked() finds
 * them.
 */
package com.bk.spellcraft.spell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class ChainLock {
    private static final Map<UUID, Long> UNTIL = new HashMap<>();
    private static final Map<UUID, AnimationLock> ANIMATIONS = new HashMap<>();

    private record AnimationLock(SpellCasting.Prepared prepared, float time) {
    }

    private ChainLock() {
    }

    public static void lock(ServerPlayer player, int ticks) {
        if (ticks > 0) {
            // For example, a lock of 5 at tick 100 stores 105, so locked() is true through tick
            // 104; zero or negative ticks leave any earlier deadline as it is.
            UNTIL.put(player.m_20148_(), player.m_284548_().m_46467_() + ticks);
        }
    }

    public static void clear(ServerPlayer player) {
        UNTIL.remove(player.m_20148_());
        ANIMATIONS.remove(player.m_20148_());
    }

    public static void lockAnimation(ServerPlayer player, SpellCasting.Prepared prepared, float time) {
        // An animation lock replaces any tick deadline instead of stacking with it.
        UNTIL.remove(player.m_20148_());
        ANIMATIONS.put(player.m_20148_(), new AnimationLock(prepared, time));
    }

    public static boolean locked(ServerPlayer player) {
        if (CastRelease.pending(player)) {
            return true;
        }
        AnimationLock animation = ANIMATIONS.get(player.m_20148_());
        if (animation != null) {
            var clock = animation.prepared.patch().getAnimator()
                    .getPlayerFor(animation.prepared.clip());
            // The lock ends once the clip stops, is replaced by another animation, or passes time;
            // while a link animation plays, elapsed time is not compared, so it stays locked.
            if (clock == null || clock.isEnd()
                    || clock.getRealAnimation() == null
                    || clock.getRealAnimation().get() != animation.prepared.clip().get()
                    || (!clock.getAnimation().get().isLinkAnimation()
                    && clock.getElapsedTime() >= animation.time)) {
                ANIMATIONS.remove(player.m_20148_());
            } else {
                return true;
            }
        }
        Long until = UNTIL.get(player.m_20148_());
        if (until != null) {
            if (player.m_284548_().m_46467_() < until) {
                return true;
            }
            // A deadline that has passed is removed here, so the next check skips straight to
            // false.
            UNTIL.remove(player.m_20148_());
        }
        return false;
    }
}
