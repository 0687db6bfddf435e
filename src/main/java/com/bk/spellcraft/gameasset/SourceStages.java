/*
 * Builds, when animations are registered, a right-hand and a left-hand plan for each spell id. For
 * each stage it registers up to four cuts of the stage's source clip, and records each cut in CUES
 * with its stage and the clip time where that cut starts. build runs inside the builder callback
 * in SpellAnimations.register, so of and cue return null until it has run. Plans are keyed by id
 * plus a hand suffix, and cues by the accessor. Each Stage gets its cuts once, in stage(),
 * straight after it is constructed.
 */
package com.bk.spellcraft.gameasset;

import com.bk.spellcraft.spell.Spell;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * Staged cast plans, per spell (or preset) id and hand. Each stage of a plan ("launch", "fire", the
 * normal release, "loop", combo stages "fire2"...) plays cuts of one source clip, and its times are
 * seconds on that clip: a playing cut maps back to its stage and its offset on the clip through
 * {@link #cue}.
 */
public final class SourceStages {
    /**
     * Keyed by plan id plus "_right" or "_left". plan() always stores both hands for an id, so a
     * key exists for both hands or for neither.
     */
    private static final Map<String, Plan> PLANS = new HashMap<>();
    /**
     * Every cut made by stage() maps here to its stage and to the clip time at which the cut
     * begins. This lets a playing accessor be turned back into stage time.
     */
    private static final Map<AnimationManager.AnimationAccessor<?>, Cue> CUES = new HashMap<>();

    private SourceStages() {}

    public static Plan of(Spell spell, Spell.CastHand hand) {
        // Every hand other than LEFT reads the right-hand plan.
        return of(spell.id(), hand != Spell.CastHand.LEFT);
    }

    /** Null when the id has no plan (or before the animations are registered). */
    public static Plan of(String id, boolean right) {
        // The suffix must match the one plan() appends: for example, "heal" with right false reads
        // the key "heal_left".
        return PLANS.get(id + (right ? "_right" : "_left"));
    }

    /** The stage a playing clip belongs to, or null for any other clip. */
    public static Cue cue(AnimationManager.AnimationAccessor<?> playing) {
        // Only cuts made by stage() are present, so a group clip or a motion cut yields null.
        return CUES.get(playing);
    }

    /**
     * A plan: its stages by role, the role of the uncharged release, the time on the fire clip from
     * which a release fires the normal stage early (0: none), and whether a finished charge always
     * releases through the normal stage (a channel that must reach its loop).
     */
    public record Plan(String family, String normal, float earlyReleaseAt, boolean heldRelease,
                       Map<String, Stage> stages) {
        /**
         * Null for a role the plan lacks, such as "loop" in heal. "launch" is present whenever the
         * plan has a "fire" stage, because plan() copies fire into it.
         */
        public Stage stage(String role) {
            return stages.get(role);
        }

        public Stage normalStage() {
            // normal is a role name; for gavel_of_haima and the carian plans it is "fire", so the
            // normal stage is the fire stage itself.
            return stages.get(normal);
        }
    }

    /** A clip of a stage: stage time is clip time plus the offset; the release is on clip time. */
    public record Cue(Stage stage, float offset) {
        public float release() {
            // Moves the stage's release time onto this cut's clock. For the lorettas_greatbow
            // normal stage (release 0.9, start 0.6), the full cut releases at 0.3 and a hold cut
            // at 0. A stage with no release (-1, offset 0) stays negative.
            return stage.release() - offset;
        }
    }

    /** Stage times within which a new press continues the combo with stage {@code next}. */
    public record Window(float from, float to, String next) {
        public boolean contains(float time) {
            // Half-open range: with carian_slicer's window 0.35 to 0.75, a press at 0.35 continues
            // to fire2 and a press at 0.75 does not.
            return time >= from && time < to;
        }
    }

    /**
     * One stage (compared by identity): the full cut from its start, and, when it charges, the
     * charge cut held at its hold point and the tail cut from there; the hold cut keeps the release
     * pose. Release below 0 means none; until the chain point attacks and skills wait.
     */
    public static final class Stage {
        /**
         * The id of the owning plan, which is the same for the left and right copies of the stage.
         */
        final String plan;
        private final Row row;
        /**
         * Assigned only by stage(), right after construction. charge and tail stay null when the
         * hold point is 0, and hold stays null when release is below 0, so callers must check for
         * null.
         */
        private AnimationManager.AnimationAccessor<StaticAnimation> full, charge, tail, hold;

        private Stage(String plan, Row row) {
            this.plan = plan;
            this.row = row;
        }

        /** Where the stage's cut starts on its source clip. */
        float start() { return row.start(); }

        /** The source clip, shared by the stages cut from it. */
        public String logical() { return row.clip(); }
        public float release() { return row.release(); }
        public float handoff() { return row.handoff(); }
        public float holdAt() { return row.holdAt(); }
        public float chain() { return row.chain(); }
        /**
         * Builds a new immutable list from the row's windows on each call; it is empty when the
         * row gave none.
         */
        public Iterable<Window> combo() { return List.of(row.combo()); }
        public AnimationManager.AnimationAccessor<StaticAnimation> full() { return full; }
        public AnimationManager.AnimationAccessor<StaticAnimation> charge() { return charge; }
        public AnimationManager.AnimationAccessor<StaticAnimation> tail() { return tail; }
        public AnimationManager.AnimationAccessor<StaticAnimation> hold() { return hold; }
    }

    /**
     * One table row; combo is an empty array when no windows are passed.
     */
    private record Row(String role, String clip, float start, float length, float release, float handoff,
                       float holdAt, float chain, Window... combo) {}

    /**
     * The plans. Stage columns: role, source clip, start on the clip, clip length, release, handoff
     * to the next stage, hold point of its charge (0: no charge), chain point (0: none), combo
     * windows. A plan without a "launch" stage enters straight on its "fire" clip; "loop" loops.
     */
    static void build(AnimationManager.AnimationBuilder builder) {
        // Launch rows use release -1 and hold point 0, so they get only a full cut. Fire rows have
        // a hold point and so gain charge and tail cuts. Normal rows reuse the fire clip with no
        // charge.
        plan(builder, "heal", "normal", 0.0F, false,
                new Row("launch", "heal_launch", 0.0F, 0.45F, -1.0F, 0.4F, 0.0F, 0.0F),
                new Row("fire", "heal", 0.0F, 1.2F, 0.6F, 1.2F, 0.3F, 0.9F),
                new Row("normal", "heal", 0.0F, 1.2F, 0.6F, 1.2F, 0.0F, 0.9F));
        plan(builder, "rejection", "normal", 0.0F, false,
                new Row("launch", "rejection_launch", 0.0F, 0.35F, -1.0F, 0.3F, 0.0F, 0.0F),
                new Row("fire", "rejection", 0.0F, 1.3F, 0.7F, 1.3F, 0.45F, 1.0F),
                new Row("normal", "rejection", 0.0F, 1.3F, 0.7F, 1.3F, 0.0F, 1.0F));
        plan(builder, "wrath_of_gold", "normal", 0.0F, false,
                new Row("launch", "wrath_of_gold_launch", 0.0F, 0.4F, -1.0F, 0.35F, 0.0F, 0.0F),
                new Row("fire", "wrath_of_gold", 0.0F, 1.6F, 0.9F, 1.6F, 0.55F, 1.25F),
                new Row("normal", "wrath_of_gold", 0.0F, 1.6F, 0.9F, 1.6F, 0.0F, 1.25F));
        plan(builder, "gavel_of_haima", "fire", 0.0F, false,
                new Row("launch", "gavel_of_haima_launch", 0.0F, 0.4F, -1.0F, 0.35F, 0.0F, 0.0F),
                new Row("fire", "gavel_of_haima", 0.0F, 1.3F, 0.5F, 1.3F, 0.2F, 1.0F));
        // The carian plans have no launch row, so launch resolves to fire. Their full cuts come
        // from SpellAnimations.carian, which receives the row's length column as the clip total.
        plan(builder, "carian_slicer", "fire", 0.0F, false,
                new Row("fire", "carian_slicer_1", 0.0F, 0.9F, 0.3F, 0.9F, 0.0F, 0.6F, new Window(0.35F, 0.75F, "fire2")),
                new Row("fire2", "carian_slicer_2", 0.1F, 1.0F, 0.4F, 1.0F, 0.0F, 0.75F));
        plan(builder, "carian_greatsword", "fire", 0.0F, false,
                new Row("fire", "carian_greatsword_1", 0.0F, 1.3F, 0.5F, 1.3F, 0.0F, 0.9F, new Window(0.55F, 1.1F, "fire2")),
                new Row("fire2", "carian_greatsword_2", 0.15F, 1.4F, 0.6F, 1.4F, 0.0F, 1.05F));
        // The loop row's full cut is the whole loop clip. Because its release is -1 and its hold
        // point is 0, it gets no charge, tail or hold cut.
        plan(builder, "comet_azur", "normal", 0.0F, true,
                new Row("launch", "comet_azur_launch", 0.0F, 0.5F, -1.0F, 0.45F, 0.0F, 0.0F),
                new Row("fire", "comet_azur", 0.0F, 1.0F, 0.5F, 0.8F, 0.3F, 1.0F),
                new Row("normal", "comet_azur", 0.0F, 1.0F, 0.5F, 0.8F, 0.0F, 1.0F),
                new Row("loop", "comet_azur_loop", 0.0F, 1.0F, -1.0F, 1.0F, 0.0F, 0.0F));
        plan(builder, "crystal_torrent", "normal", 0.0F, true,
                new Row("launch", "crystal_torrent_launch", 0.0F, 0.4F, -1.0F, 0.35F, 0.0F, 0.0F),
                new Row("fire", "crystal_torrent", 0.0F, 1.0F, 0.45F, 0.75F, 0.25F, 1.0F),
                new Row("normal", "crystal_torrent", 0.0F, 1.0F, 0.45F, 0.75F, 0.0F, 1.0F),
                new Row("loop", "crystal_torrent_loop", 0.0F, 0.8F, -1.0F, 0.8F, 0.0F, 0.0F));
        plan(builder, "lightning_spear", "normal", 0.0F, false,
                new Row("launch", "lightning_spear_launch", 0.0F, 0.4F, -1.0F, 0.35F, 0.0F, 0.0F),
                new Row("fire", "lightning_spear", 0.0F, 1.2F, 0.6F, 1.2F, 0.4F, 0.9F),
                new Row("normal", "lightning_spear", 0.0F, 1.2F, 0.6F, 1.2F, 0.0F, 0.9F));
        // The charged orb is its own, longer clip: held from 0.55, thrown at 1.2, in flight 1.8-2.4.
        plan(builder, "messmers_orb", "normal", 0.0F, false,
                new Row("launch", "messmers_orb_launch", 0.0F, 0.3F, -1.0F, 0.25F, 0.0F, 0.0F),
                new Row("fire", "messmers_orb_charged", 0.0F, 2.8F, 1.2F, 2.8F, 0.55F, 2.5F),
                new Row("normal", "messmers_orb", 0.0F, 1.2F, 0.2F, 1.2F, 0.0F, 1.0F));
        // Letting go after the early-release point shoots from the half-drawn bow.
        plan(builder, "lorettas_greatbow", "normal", 0.6F, false,
                new Row("launch", "lorettas_greatbow_launch", 0.0F, 0.35F, -1.0F, 0.3F, 0.0F, 0.0F),
                new Row("fire", "lorettas_greatbow", 0.0F, 2.0F, 1.3F, 2.0F, 1.1F, 1.7F),
                new Row("normal", "lorettas_greatbow", 0.6F, 2.0F, 0.9F, 2.0F, 0.0F, 1.4F));
    }

    /**
     * Builds fresh Stage objects and accessors for each hand, so nothing is shared between the
     * left and right plans. If a role repeats within rows, the map keeps the last row.
     */
    private static void plan(AnimationManager.AnimationBuilder builder, String id, String normal,
                             float earlyReleaseAt, boolean heldRelease, Row... rows) {
        for (boolean right : new boolean[] {true, false}) {
            String hand = right ? "_right" : "_left";
            Map<String, Stage> stages = new LinkedHashMap<>();
            for (Row row : rows) stages.put(row.role(), stage(builder, id, hand, right, row));
            // The same Stage object is stored under both "fire" and "launch". Identity comparisons
            // therefore treat the two as one stage.
            stages.putIfAbsent("launch", stages.get("fire"));
            // A later call with the same id replaces the earlier plan.
            PLANS.put(id + hand, new Plan(id, normal, earlyReleaseAt, heldRelease,
                    Collections.unmodifiableMap(stages)));
        }
    }

    /**
     * Each cut gets the path <id>/<role><hand> and reads the source file <clip><hand>. Every cut
     * is entered in CUES with the clip time at which it starts.
     */
    private static Stage stage(AnimationManager.AnimationBuilder builder, String id, String hand, boolean right,
                               Row row) {
        Stage stage = new Stage(id, row);
        String clip = "biped/spellcast/" + row.clip() + hand;
        String path = "biped/spellcast/" + id + "/" + row.role() + hand;
        if (row.role().equals("loop")) {
            // Loops play the whole clip with a busy time of 0, which sets no window blocking
            // attacks or skills.
            stage.full = SpellAnimations.whole(builder, path, clip, true, 0.0F, right, false);
        } else if (id.startsWith("carian_")) {
            // Carian swings run from start to the clip's length. carian() sets neither cast states
            // nor a busy window.
            stage.full = SpellAnimations.carian(builder, path, clip, row.start(), row.length(), right);
        } else {
            // Plays from start to the clip's end (-1). The busy time is chain measured on the
            // cut's own clock: heal fire gives 0.9 - 0.0 = 0.9, and the greatbow normal stage
            // gives 1.4 - 0.6 = 0.8. Launch rows give 0, so nothing is blocked.
            stage.full = SpellAnimations.cut(builder, path, clip, row.start(), -1.0F, false,
                    row.chain() - row.start(), right);
        }
        // The offset is the row start, so stage time equals clip time plus start.
        CUES.put(stage.full, new Cue(stage, row.start()));
        if (row.holdAt() > 0.0F) {
            // The charge cut plays from start to the hold point and is held there (hold true),
            // with no busy window.
            stage.charge = SpellAnimations.cut(builder, path + "_charge", clip, row.start(), row.holdAt(), true,
                    0.0F, right);
            // The tail resumes at the hold point, and its busy time is chain measured from there:
            // heal fire gives 0.9 - 0.3 = 0.6.
            stage.tail = SpellAnimations.cut(builder, path + "_tail", clip, row.holdAt(), -1.0F, false,
                    row.chain() - row.holdAt(), right);
            CUES.put(stage.charge, new Cue(stage, row.start()));
            // The tail's cue offset is the hold point, so 0.1 into heal fire's tail is stage time
            // 0.4.
            CUES.put(stage.tail, new Cue(stage, row.holdAt()));
        }
        // Launch and loop rows (release -1) get no hold cut, while a release of exactly 0 would
        // still get one.
        if (row.release() >= 0.0F) {
            // The hold cut starts and ends at the release time and is held, which keeps the
            // release pose. Its cue offset equals release, so Cue.release() gives 0.
            stage.hold = SpellAnimations.cut(builder, path + "_hold", clip, row.release(), row.release(), true,
                    0.0F, right);
            CUES.put(stage.hold, new Cue(stage, row.release()));
        }
        return stage;
    }
}
