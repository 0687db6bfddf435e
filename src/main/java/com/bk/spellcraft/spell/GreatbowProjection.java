/*
 * Turns cast timing into a draw stage and opacities, and turns the two animated hands into a
 * banked bow frame whose arrow head point releasePoint returns. releasePoint returns empty when
 * either hand point or the frame is missing.
 */
package com.bk.spellcraft.spell;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class GreatbowProjection {
    public static final float SCALE = 2.0F;

    public static final float DEPTH_SCALE = 1.0F;

    public static final float NOCK_X = 0.9375F;
    public static final float NOCK_Y = 0.0625F;
    public static final float PIVOT_X = 0.390625F;
    public static final float PIVOT_Y = 0.546875F;

    /**
     * Length of the fade after release, in the units of elapsed and release, over which alpha
     * drops from full to zero.
     */
    public static final float FADE = 0.15F;

    /** Roll applied to the bow frame, towards the casting hand's side. */
    public static final float BANK_DEGREES = 55.0F;

    public record Frame(Vec3 grip, Vec3 x, Vec3 y, Vec3 z) {
    }

    private GreatbowProjection() {
    }

    /**
     * Splits the draw into thirds, clamped to 0..2, so stage 2 holds from two thirds of release
     * onward; release 1.5 and elapsed 0.6 give (int) 1.2 = 1.
     */
    public static int stage(float elapsed, float release) {
        if (!Float.isFinite(elapsed) || !Float.isFinite(release) || release <= 0.0F) return 0;
        return Math.max(0, Math.min(2, (int) (3.0F * elapsed / release)));
    }

    public static float alpha(float elapsed, float release) {
        if (!Float.isFinite(elapsed) || !Float.isFinite(release)
                || elapsed < 0.0F || release <= 0.0F) {
            return 0.0F;
        }
        // Stays at 0.82 until release, then falls linearly over FADE: release 1.0 and elapsed
        // 1.075 give 0.075 / 0.15 = 0.5, so 0.41.
        return 0.82F * Math.max(0.0F,
                Math.min(1.0F, (release + FADE - elapsed) / FADE));
    }

    /** The arrow is visible only before release and only when the cast is not owned by iron. */
    public static float arrowAlpha(float elapsed, float release,
                                   boolean releasingOrOwnedByIron) {
        return releasingOrOwnedByIron || !Float.isFinite(elapsed) || !Float.isFinite(release)
                || elapsed < 0.0F || release <= 0.0F || elapsed >= release ? 0.0F : 0.82F;
    }

    public static float projectileHeadTime(float release) {
        if (!Float.isFinite(release) || release <= 0.0F) return Float.POSITIVE_INFINITY;
        // Takes two thirds of release and rounds it up to a 0.05 step; the epsilon stops an exact
        // step being bumped up by float error. Release 1.0 gives ceil(13.33) / 20 = 0.7.
        float spawn = (float) Math.ceil(release * 0.6666666666666666 * 20.0 - 1.0E-5) / 20.0F;
        // Capping one step before release keeps the head inside the visible window; release 0.05
        // gives min(0, 0.05) = 0.
        return Math.max(0.0F, Math.min(release - 0.05F, spawn));
    }

    public static boolean projectileHead(float elapsed, float release,
                                         boolean releasingOrOwnedByIron) {
        return arrowAlpha(elapsed, release, releasingOrOwnedByIron) > 0.0F
                && elapsed >= projectileHeadTime(release);
    }

    /** Arrow head, offset from the draw point along the bow frame's y minus x. */
    public static Vec3 headPoint(Frame frame, Vec3 drawPoint) {
        double head = 1.53125;
        // frame builds x and y as (up − pull) and (up + pull) over √2, so y − x is the unit pull
        // times √2, and the head lies about 2.17 past the draw point towards the grip.
        return drawPoint.m_82549_(frame.y().m_82546_(frame.x()).m_82490_(head));
    }

    /** Builds the bow frame from both animated hands and returns its arrow head point. */
    public static Optional<Vec3> releasePoint(LivingEntity wielder, Spell.CastHand hand) {
        Spell.CastHand draw = hand == Spell.CastHand.RIGHT
                ? Spell.CastHand.LEFT : Spell.CastHand.RIGHT;
        Optional<Vec3> grip = AnimatedCastPoint.of(wielder, hand, Vec3.f_82478_, 1.0F);
        Optional<Vec3> drawPoint = AnimatedCastPoint.of(wielder, draw, Vec3.f_82478_, 1.0F);
        if (grip.isEmpty() || drawPoint.isEmpty()) return Optional.empty();
        Frame frame = frame(grip.get(), drawPoint.get(), hand == Spell.CastHand.LEFT);
        return frame == null ? Optional.empty() : Optional.of(headPoint(frame, drawPoint.get()));
    }

    public static Frame frame(Vec3 grip, Vec3 draw, boolean leftHanded) {
        Vec3 pull = grip.m_82546_(draw);
        if (!Double.isFinite(pull.m_82556_()) || pull.m_82556_() < 1.0E-4) return null;
        Vec3 y = pull.m_82541_();
        // Removes the pull component from world up; a nearly vertical pull leaves almost nothing,
        // and the frame is rejected.
        Vec3 rolledUp = new Vec3(0.0, 1.0, 0.0)
                .m_82546_(y.m_82490_(y.f_82480_));
        if (rolledUp.m_82556_() < 1.0E-4) return null;
        Vec3 up = rolledUp.m_82541_();
        Vec3 right = y.m_82537_(up).m_82541_();
        // tan 55° ≈ 1.43; adding that much of the unit right axis to the unit up tilts it 55°
        // about the pull, negated for the left hand.
        double bank = Math.tan(Math.toRadians(BANK_DEGREES));
        up = up.m_82549_(right.m_82490_(leftHanded ? -bank : bank)).m_82541_();
        // Banked up and pull are perpendicular unit vectors, so their difference and sum are
        // perpendicular too, turning the pair 45° within their plane.
        Vec3 x = up.m_82546_(y).m_82541_();
        y = up.m_82549_(y).m_82541_();
        return new Frame(grip, x, y, x.m_82537_(y).m_82541_());
    }
}
