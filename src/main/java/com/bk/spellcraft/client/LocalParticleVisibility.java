/*
 * Computes how much a particle fades when it sits between a third-person camera and the local
 * player's body. The public factor() only acts when the camera follows the local player outside
 * first person. It rebuilds the shared View when the eye, partial tick, player id, tick or pose
 * changes, then evaluates it; the package-level overload builds a fresh View from explicit
 * positions. View.prepare stores the camera-to-body vector and three rays, and View.factor returns
 * 1 for unaffected particles, down to 0.25 for fully covered ones.
 */
package com.bk.spellcraft.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;

/** Fades local particles that would cover the player's own body outside first person. */
public final class LocalParticleVisibility {
    private LocalParticleVisibility() {}

    static final class View {
        private double cx, cy, cz, ax, ay, az, bodyDistance, bodyRadius;
        private final double[] rayY = new double[3], rayLength = new double[3];

        void prepare(double cx, double cy, double cz, double bx, double by,
                double bz, double width, double height) {
            this.cx = cx; this.cy = cy; this.cz = cz;
            // The body axis aims at 55% of the height; the three rays aim at 20%, 55% and 90% (0.2
            // + i × 0.35).
            ax = bx - cx; ay = by + height * 0.55D - cy; az = bz - cz;
            bodyDistance = Math.sqrt(ax * ax + ay * ay + az * az);
            // Cone radius at the body, never below 0.15: width 0.6 gives 0.33.
            bodyRadius = Math.max(0.15D, width * 0.55D);
            for (int i = 0; i < rayY.length; i++) {
                double target = by + height * (0.2D + i * 0.35D);
                double relativeY = target - cy;
                rayY[i] = relativeY;
                rayLength[i] = Math.sqrt(ax * ax + relativeY * relativeY + az * az);
            }
        }

        // Fades particles lying between the camera and three rays toward the body.
        float factor(double px, double py, double pz, double halfSize) {
            // A camera within 0.5 of the body point leaves every particle visible.
            if (bodyDistance < 0.5D) return 1F;
            double dx = px - cx, dy = py - cy, dz = pz - cz;
            // Depth along the body axis; particles at or behind the camera, or at or past the
            // body, are unaffected.
            double bodyDepth = (dx * ax + dy * ay + dz * az) / bodyDistance;
            if (bodyDepth <= 0D || bodyDepth >= bodyDistance) return 1F;
            // Ramps the fade in over the first 0.15 from the camera and out over the last 0.25
            // before the body.
            double longitudinal = smooth(bodyDepth / 0.15D)
                * smooth((bodyDistance - bodyDepth) / 0.25D);
            // The particle's half-size widens the cone, clamped to 0..0.75.
            double halfBounds = Math.min(0.75D, Math.max(0D, halfSize));
            double visible = 1D;
            for (int i = 0; i < rayLength.length; i++) {
                double length = rayLength[i], relativeY = rayY[i];
                if (length < 0.5D) continue;
                double depth = (dx * ax + dy * relativeY + dz * az) / length;
                if (depth <= 0D || depth >= length) continue;
                double t = depth / length;
                double rx = dx - ax * t, ry = dy - relativeY * t;
                double rz = dz - az * t;
                double radial = Math.sqrt(rx * rx + ry * ry + rz * rz);
                // Cone radius grows from halfBounds at the camera to bodyRadius + halfBounds at
                // the target. The weight is 1 inside the cone and falls to 0 at 0.25 beyond it.
                double core = bodyRadius * t + halfBounds;
                double radialVisibility = 1D - smooth((radial - core) / 0.25D);
                // The strongest ray wins; a particle fully inside with longitudinal 1 ends at 1 -
                // 0.75 = 0.25.
                visible = Math.min(visible,
                    1D - 0.75D * radialVisibility * longitudinal);
            }
            return (float) visible;
        }
    }

    private static Vec3 cachedEye;
    private static Pose cachedPose;
    private static int cachedPlayerId, cachedTick;
    private static float cachedPartialTick;
    private static final View FRAME = new View();

    public static float factor(Camera camera, float partialTick, double x, double y,
            double z, float halfSize) {
        var client = Minecraft.m_91087_();
        LocalPlayer player = client.f_91074_;
        if (player == null || camera.m_90592_() != player
                || client.f_91066_.m_92176_().m_90612_()) return 1F;
        var eye = camera.m_90583_();
        var pose = player.m_20089_();
        // The eye is compared by reference, so a new position object rebuilds the view even when
        // its coordinates are equal.
        if (eye != cachedEye || partialTick != cachedPartialTick
                || player.m_19879_() != cachedPlayerId || player.f_19797_ != cachedTick
                || pose != cachedPose) {
            var body = player.m_20318_(partialTick);
            FRAME.prepare(eye.f_82479_, eye.f_82480_, eye.f_82481_, body.f_82479_, body.f_82480_, body.f_82481_,
                player.m_20205_(), player.m_20206_());
            cachedEye = eye; cachedPartialTick = partialTick;
            cachedPlayerId = player.m_19879_(); cachedTick = player.f_19797_; cachedPose = pose;
        }
        return FRAME.factor(x, y, z, halfSize);
    }

    /** Visibility factor for explicit camera, body and particle positions. */
    static float factor(double cx, double cy, double cz, double bx, double by,
            double bz, double width, double height, double px, double py,
            double pz, double halfSize) {
        View frame = new View();
        frame.prepare(cx, cy, cz, bx, by, bz, width, height);
        return frame.factor(px, py, pz, halfSize);
    }

    private static double smooth(double value) {
        double t = Math.max(0D, Math.min(1D, value));
        // Clamped smoothstep: 0.5 maps to 0.5, and 0.25 maps to 0.15625.
        return t * t * (3D - 2D * t);
    }
}
