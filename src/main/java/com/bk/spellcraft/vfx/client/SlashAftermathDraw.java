/*
 * Renders the slash aftermath effect for a VfxEntity. The entity's style and frame count pick an
 * aftermath kind, and its extent sets how many arcs to draw. SlashAftermath.emit produces the
 * quads, which are written vertex by vertex into the solid-glass buffer under the entity's yaw and
 * roll, with alpha scaled by the entity's intensity.
 */
package com.bk.spellcraft.vfx.client;

import com.bk.spellcraft.vfx.effect.SlashAftermath;
import com.bk.spellcraft.vfx.entity.VfxEntity;
import com.bk.spellcraft.vfx.entity.VfxStyle;
import com.bk.spellcraft.vfx.flight.Flight;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class SlashAftermathDraw {

    private SlashAftermathDraw() {}

    /** Selects the aftermath kind from the entity's style and frame count. */
    static SlashAftermath.Kind kind(VfxEntity entity) {
        // The style check wins over frames, so a DESTINED_DEATH_AFTERMATH entity ignores its frame
        // count.
        if (entity.getStyle() == VfxStyle.DESTINED_DEATH_AFTERMATH)
            return SlashAftermath.Kind.DESTINED_DEATH;
        return switch (entity.getFrames()) {
            // Frames 2 gives the finisher and 3 the wisps; any other count, such as 0, 1 or 4,
            // falls back to plain WATERFOWL.
            case 2 -> SlashAftermath.Kind.WATERFOWL_FINISHER;
            case 3 -> SlashAftermath.Kind.WATERFOWL_WISPS;
            default -> SlashAftermath.Kind.WATERFOWL;
        };
    }

    /** Draws the aftermath arcs as quads; the arc budget is halved when Flight.halved is set. */
    public static void render(VfxEntity entity, PoseStack poses, MultiBufferSource buffers, float partialTick) {
        SlashAftermath.Kind kind = kind(entity);
        // Extent is rounded and clamped between 1 and the kind's arc count, e.g. 6 arcs and extent
        // 3.6 give 4, while extent 0 still gives 1.
        int budget = Math.max(1, Math.min(SlashAftermath.arcCount(kind), Math.round(entity.getExtent())));
        // Halving rounds up and never drops below 1, e.g. 4 becomes 2 and 5 becomes 3.
        if (Flight.halved.getAsBoolean()) budget = Math.max(1, (budget + 1) / 2);

        poses.m_85836_();
        // Yaw is applied before roll; swapping them changes the result, since rotations do not
        // commute.
        poses.m_252781_(Axis.f_252436_.m_252977_(entity.getYaw()));
        poses.m_252781_(Axis.f_252403_.m_252977_(entity.getRoll()));
        // The matrices are read after both rotations, so every vertex emitted below carries them.
        Matrix4f pose = poses.m_85850_().m_252922_();
        Matrix3f normal = poses.m_85850_().m_252943_();
        VertexConsumer consumer = buffers.m_6299_(VfxRenderTypes.solidGlass());
        // Clamped to 0..1, so scaling never raises alpha above what emit supplies nor makes it
        // negative.
        float intensity = Math.max(0f, Math.min(1f, entity.getIntensity()));

        SlashAftermath.emit(kind, entity.getAge(partialTick), entity.getFrom(), budget,
                (rgb, alpha0, alpha1, alpha2, alpha3, nx, ny, nz,
                 x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3) -> {
                    // Each callback is one quad, its four corners written in order, each with its
                    // own alpha.
                    vertex(consumer, pose, normal, x0, y0, z0, nx, ny, nz, rgb, alpha0 * intensity);
                    vertex(consumer, pose, normal, x1, y1, z1, nx, ny, nz, rgb, alpha1 * intensity);
                    vertex(consumer, pose, normal, x2, y2, z2, nx, ny, nz, rgb, alpha2 * intensity);
                    vertex(consumer, pose, normal, x3, y3, z3, nx, ny, nz, rgb, alpha3 * intensity);
                });
        // Paired with the call before the rotations, so they apply only to this entity's quads.
        poses.m_85849_();
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                               double x, double y, double z, double nx, double ny, double nz, int rgb, float alpha) {
        consumer.m_252986_(pose, (float) x, (float) y, (float) z)
                .m_85950_((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f, (rgb & 255) / 255f, alpha)
                .m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, (float) nx, (float) ny, (float) nz)
                .m_5752_();
    }
}
