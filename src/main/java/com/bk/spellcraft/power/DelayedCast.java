/*
 * Captures the caster's aim frame, the current SpellPower stage and the caster's impact at one
 * tick. Later it replays deferred work inside all three, so that work behaves like part of the
 * original cast.
 */
package com.bk.spellcraft.power;

import com.bk.spellcraft.spell.CastAim;

import net.minecraft.world.entity.LivingEntity;

/**
 * A snapshot of a caster's cast context (its aim frame, cast stage and impact), taken when a cast
 * hands work on to a later tick and reinstated around that work.
 */
public final class DelayedCast {
    /** No context: the work runs as it is. */
    public static final DelayedCast NONE = new DelayedCast(null, 1, Impact.NONE);

    private final CastAim.Frame frame;
    private final int stage;
    private final Impact impact;

    private DelayedCast(CastAim.Frame frame, int stage, Impact impact) {
        this.frame = frame;
        this.stage = stage;
        this.impact = impact;
    }

    public static DelayedCast capture(LivingEntity caster) {
        return new DelayedCast(CastAim.snapshot(caster), SpellPower.stage(), Impact.current(caster));
    }

    /** Runs {@code body} inside the captured frame, stage and impact (in that nesting); the caster may be gone (null). */
    public void run(LivingEntity caster, Runnable body) {
        // NONE is recognised by identity; a captured context that happens to hold the same values
        // still goes through the wrappers.
        if (this == NONE) {
            body.run();
            return;
        }
        // Frame is outermost and impact innermost, and each wrapper is entered with the captured
        // values rather than the caster's present ones.
        CastAim.withFrame(caster, frame, () -> SpellPower.withStage(stage, () -> Impact.with(caster, impact, body)));
    }
}
