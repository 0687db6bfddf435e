package com.bk.spellcraft.power;

import com.bk.spellcraft.registry.SpellTags;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/**
 * Scales spell power.
 *
 * <b>Staff factor</b>: holding a staff or seal in either hand multiplies spell power, more so for a
 * caster marked as casting from a socket.
 *
 * <b>Stage factor</b>: a per-thread cast stage; stage 3 and above is stronger.
 */
public final class SpellPower {

    // Multiplier for holding a staff or seal.
    private static final float STAFF_FACTOR  = 1.25f;

    /** Base spell power multiplier. */
    public static final float BALANCE = 0.5f;

    private static final float SOCKET_FACTOR = 1.15f;
    /**
     * A caster stays marked until socketCast(caster, false) is called.
     */
    private static final Set<UUID> SOCKET_CASTERS = ConcurrentHashMap.newKeySet();

    /** Marks or unmarks a caster as casting from a socket. */
    public static void socketCast(LivingEntity caster, boolean on) {
        if (on) SOCKET_CASTERS.add(caster.m_20148_()); else SOCKET_CASTERS.remove(caster.m_20148_());
    }

    private SpellPower() {}

    /**
     * The stage is per thread, so a stage set on one thread is not seen by others; every thread
     * starts at 1.
     */
    private static final ThreadLocal<Integer> STAGE = ThreadLocal.withInitial(() -> 1);

    /** Sets this thread's cast stage; never below 1. */
    public static void stage(int stage) { STAGE.set(Math.max(1, stage)); }

    /** Current cast stage on this thread. */
    public static int stage() { return STAGE.get(); }

    /** Run a stage-aware body and restore the previous stage afterward. */
    public static void withStage(int stage, Runnable body) {
        int previous = STAGE.get();
        try {
            // The stage is set inside the try so the previous one returns even if the body throws.
            // The restore writes it back directly, bypassing the clamp.
            stage(stage);
            body.run();
        } finally {
            STAGE.set(previous);
        }
    }

    /** Stage 3 and above is twenty percent stronger. */
    public static float stageFactor() { return STAGE.get() >= 3 ? 1.2f : 1f; }

    public static float factor(LivingEntity caster) {
        if (caster == null) return 1f;
        // A staff or seal in either hand counts as a focus.
        boolean staff = caster.m_21205_().m_204117_(SpellTags.STAVES)
                || caster.m_21206_().m_204117_(SpellTags.STAVES)
                || caster.m_21205_().m_204117_(SpellTags.SEALS)
                || caster.m_21206_().m_204117_(SpellTags.SEALS);
        // Without a staff or seal, the socket mark has no effect.
        if (!staff) return BALANCE * stageFactor();
        // This gives 0.5 bare, 0.625 with a staff, and 0.71875 with a staff from a socket. Stage 3
        // and above multiplies each by 1.2, e.g. 0.8625.
        return BALANCE * stageFactor()
                * (SOCKET_CASTERS.contains(caster.m_20148_()) ? STAFF_FACTOR * SOCKET_FACTOR : STAFF_FACTOR);
    }
}
