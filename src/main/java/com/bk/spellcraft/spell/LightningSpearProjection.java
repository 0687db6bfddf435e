/*
 * Maps an animated 32×64 spear sprite into the world. pixel turns sprite coordinates into an
 * offset within an oriented frame. basis builds such frames from an aim, releaseFrame angles them
 * 15° to the hand side, and flightFrame eases back to the plain aim over two ticks.
 */
package com.bk.spellcraft.spell;

import net.minecraft.world.phys.Vec3;

public final class LightningSpearProjection {
    public static final int WIDTH = 32;
    public static final int HEIGHT = 64;
    public static final int FRAMES = 16;
    public static final double PIXEL = 1.0 / 16.0;
    public static final double TIP_X = 4.5;
    public static final double TIP_Y = 60.5;
    private LightningSpearProjection() {}

    /**
     * 3778 is 23² + 57², and tip minus grip in pixels is (−11.5, 28.5), half of (−23, 57), so (DX,
     * DY) is the unit shaft direction in the sprite.
     */
    public static final double AX = Math.sqrt(3_778.0);
    public static final double DX = -23.0 / AX;
    public static final double DY = 57.0 / AX;
    public static final double GRIP_X = 16.0;
    public static final double GRIP_Y = 32.0;
    /**
     * About 1.92 blocks: hypot(11.5, 28.5) = 30.73 pixels.
     */
    public static final double TIP_DISTANCE =
        Math.hypot(TIP_X - GRIP_X, GRIP_Y - TIP_Y) * PIXEL;

    public record Frame(Vec3 forward, Vec3 across) {}

    public static int frame(double elapsedTicks) {
        // Wraps any tick count onto the 16 frames, negatives included: −1 gives 15.
        return Double.isFinite(elapsedTicks) ? Math.floorMod((int) Math.floor(elapsedTicks), FRAMES) : 0;
    }

    public static boolean visible(float elapsed, float release, boolean ironOwnedCast) {
        return !ironOwnedCast && Float.isFinite(elapsed) && Float.isFinite(release)
            && elapsed >= 0 && release > 0 && elapsed < release;
    }

    public static Vec3 pixel(Frame frame, double u, double v, boolean held) {
        double ax = u - (held ? GRIP_X : TIP_X);
        double ay = v - (held ? GRIP_Y : TIP_Y);
        // Projects the pixel offset onto the shaft and its perpendicular. The tip seen from the
        // grip gives (264.5 + 1624.5) / AX = 30.73 pixels along forward and 0 across, exactly
        // TIP_DISTANCE ahead.
        return frame.forward().m_82490_((ax * DX + ay * DY) * PIXEL)
            .m_82549_(frame.across().m_82490_((ax * DY - ay * DX) * PIXEL));
    }

    public static Vec3 tip(Vec3 fixedGrip, Vec3 aim, boolean visuallyLeft) {
        return fixedGrip.m_82549_(pixel(releaseFrame(aim, visuallyLeft), TIP_X, TIP_Y, true));
    }

    /** Aim turned 15 degrees towards the side of the casting hand. */
    public static Frame releaseFrame(Vec3 aim, boolean visuallyLeft) {
        Frame upright = basis(aim, Vec3.f_82478_);
        if (upright == null) return null;
        // Turns forward by 15° within the plane of forward and its horizontal side, which is the
        // caster's right.
        double angle = Math.toRadians(15);
        Vec3 forward = upright.forward().m_82490_(Math.cos(angle))
            .m_82549_(side(upright.forward()).m_82490_((visuallyLeft ? -1 : 1) * Math.sin(angle)))
            .m_82541_();
        return basis(forward, Vec3.f_82478_);
    }

    /** Blends from the release frame to the straight aim over two ticks. */
    public static Frame flightFrame(Vec3 aim, boolean visuallyLeft, double elapsedTicks) {
        Frame release = releaseFrame(aim, visuallyLeft);
        Frame horizontal = basis(aim, Vec3.f_82478_);
        if (release == null || horizontal == null) return null;
        // Non-finite time jumps straight to the plain aim; 1 tick gives t = 0.5, halfway.
        double t = Double.isFinite(elapsedTicks)
            ? Math.max(0, Math.min(1, elapsedTicks / 2.0)) : 1;
        Vec3 forward = release.forward().m_165921_(horizontal.forward(), t).m_82541_();
        Vec3 across = release.across().m_165921_(horizontal.across(), t);
        // Removes the part of across that lies along the blended forward, so the axes stay
        // perpendicular.
        return new Frame(forward,
            across.m_82546_(forward.m_82490_(across.m_82526_(forward))).m_82541_());
    }

    public static Frame basis(Vec3 forward, Vec3 world) {
        if (!Double.isFinite(forward.m_82556_()) || forward.m_82556_() < 1.0E-10) return null;
        forward = forward.m_82541_();
        Vec3 across = side(forward);
        // The second axis is the part of world up perpendicular to forward.
        Vec3 up = across.m_82537_(forward).m_82541_();
        return new Frame(forward, up);
    }

    private static Vec3 side(Vec3 forward) {
        Vec3 across = forward.m_82537_(new Vec3(0, 1, 0));
        // A vertical forward has no horizontal side, so the x axis stands in.
        if (across.m_82556_() < 1.0E-8) across = new Vec3(1, 0, 0);
        return across.m_82541_();
    }
}
