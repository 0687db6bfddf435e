package com.bk.spellcraft.spell;

import com.bk.spellcraft.network.ChargeMotionPacket;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Tracks the charge-hold motion of each entity and mirrors it to clients.
 */
public final class ChargeMotion {
    /**
     * {@code deadline} is the game tick by which the hold motion should reach its hold point.
     */
    private record Motion(String clip, long deadline) {
    }

    /** Weak keys: an entry must never keep its entity alive. */
    private static final Map<LivingEntity, Motion> MOTIONS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ChargeMotion() {
    }

    /** Stores a hold motion for {@code actor}; an empty clip clears it. */
    public static void accept(LivingEntity actor, String clip, long deadline) {
        // The empty clip matches the "" that clear sends, so both sides treat it as "no motion".
        if (clip.isEmpty()) {
            MOTIONS.remove(actor);
        } else {
            MOTIONS.put(actor, new Motion(clip, deadline));
        }
    }

    /** Starts a hold motion for {@code actor} and sends it to clients. */
    public static void begin(ServerPlayer actor, String clip, long deadline) {
        accept(actor, clip, deadline);
        ChargeMotionPacket.send(actor, clip, deadline);
    }

    /**
     * Moves the live hold motion's deadline to the current tick, so it plays on at full speed.
     */
    public static void release(ServerPlayer actor) {
        Motion live = MOTIONS.get(actor);
        if (live != null) {
            // A deadline of now gives remaining 0, and speed then returns 1.0.
            begin(actor, live.clip(), actor.m_9236_().m_46467_());
        }
    }

    public static void clear(ServerPlayer actor) {
        // A packet is sent only when an entry existed, so repeated clears send nothing.
        if (MOTIONS.remove(actor) != null) {
            ChargeMotionPacket.send(actor, "", 0L); // "" clears the client mirror
        }
    }

    /** Pushes the already-running hold motion to one player's world. */
    public static void sync(ServerPlayer observer, LivingEntity actor) {
        Motion live = MOTIONS.get(actor);
        if (live != null) {
            ChargeMotionPacket.sendTo(observer, actor, live.clip(), live.deadline());
        }
    }

    /**
     * Playback speed for a hold clip: slows the clip so it reaches {@code holdAt} seconds
     * no earlier than the deadline, never faster than normal speed.
     */
    public static float speed(LivingEntity actor, String clip, float elapsed, float holdAt) {
        Motion live = MOTIONS.get(actor);
        if (live != null && live.clip().equals(clip)) {
            // Example: holdAt 1.0 s, elapsed 0.4 s, 24 ticks (1.2 s) left gives 0.6 / 1.2 = 0.5.
            // The 0.0001 floor keeps speed positive once elapsed has passed holdAt.
            long remaining = live.deadline() - actor.m_9236_().m_46467_();
            if (remaining <= 0L) {
                return 1.0F;
            }
            // remaining ticks in seconds
            return Math.max(0.0001F, Math.min(1.0F, (holdAt - elapsed) / (remaining * 0.05F)));
        }
        return 1.0F;
    }
}
