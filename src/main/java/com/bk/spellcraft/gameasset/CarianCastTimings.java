/*
 * Derives a Carian swing stage's blade timing from its start and release. Contact runs from the
 * release for the swing length, the blade appears at the stage start and vanishes FADE seconds
 * after contact. Spec.phase maps a stage time to the blade's fade level.
 */
package com.bk.spellcraft.gameasset;

/**
 * When the conjured Carian blade touches and shows during a swing stage, in stage time: it forms
 * from the stage's start, cuts from the release for one swing, then fades.
 */
public final class CarianCastTimings {
    private static final float FADE = 0.3F;

    private CarianCastTimings() {}

    /** Null for stages that are not Carian swings. */
    public static Spec of(SourceStages.Stage stage) {
        if (stage == null || !stage.plan.startsWith("carian_") || stage.release() < 0.0F) return null;
        float swing = stage.plan.equals("carian_greatsword") ? 0.2F : 0.15F;
        Span contact = new Span(stage.release(), stage.release() + swing);
        return new Spec(contact, stage.start(), contact.end() + FADE);
    }

    /** A stage-time span; the small margin absorbs float drift of the animation clock. */
    public record Span(float start, float end) {
        public boolean contains(float time) {
            return time >= start - 1.0E-4F && time <= end + 1.0E-4F;
        }
    }

    public record Spec(Span contact, float appear, float vanish) {
        /** Contact checks one tick apart: the span in 0.05 s steps. */
        public int contactIntervals() {
            // Example: a greatsword span of 0.2 s gives 4 intervals, a sword span of 0.15 s gives
            // 3.
            return Math.round((contact.end() - contact.start()) / 0.05F);
        }

        /**
         * The blade model's phase at a stage time: 0 is the cutting blade, 1..4 ever fainter while
         * it forms before the contact and fades after it, -1 none. A link blend shows no cut.
         */
        public int phase(float time, boolean linking) {
            if (time < appear || time > vanish) return -1;
            if (contact.contains(time)) return linking ? 1 : 0;
            float distance = time < contact.start()
                    ? (contact.start() - time) / Math.max(0.05F, contact.start() - appear)
                    : (time - contact.end()) / (vanish - contact.end());
            // Example: start 0.0, contact 0.4 to 0.55, vanish 0.85. At 0.1 the distance is 0.3/0.4
            // = 0.75, giving phase 4. At 0.6 it is 0.05/0.3 ≈ 0.17, giving phase 1.
            return 1 + Math.min(3, (int) (distance * 4.0F));
        }
    }
}
