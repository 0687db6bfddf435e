/*
 * Gives gavel stages a visibility window and the delay from release to blast. The gavel shows from
 * the stage start until 0.55 s after release, or from 0.1 s with no end for a stage that never
 * releases.
 */
package com.bk.spellcraft.gameasset;

/**
 * When the conjured gavel shows and when its blast follows the strike, in stage time: it forms
 * during the launch and vanishes a little after the blast.
 */
public final class GavelCastTimings {
    private static final float EXPLOSION_DELAY = 0.3F;
    private static final float LINGER = 0.25F;

    private GavelCastTimings() {}

    /** Null for stages that are not Gavel of Haima stages. */
    public static Spec of(SourceStages.Stage stage) {
        if (stage == null || !stage.plan.equals("gavel_of_haima")) return null;
        return stage.release() < 0.0F ? new Spec(EXPLOSION_DELAY, 0.1F, Float.MAX_VALUE)
                : new Spec(EXPLOSION_DELAY, stage.start(), stage.release() + EXPLOSION_DELAY + LINGER);
    }

    /** The explosion follows the release after {@code explosionDelay} seconds. */
    public record Spec(float explosionDelay, float appear, float vanish) {
        public boolean visible(float time) {
            // appear is inclusive and vanish exclusive.
            return time >= appear && time < vanish;
        }
    }
}
