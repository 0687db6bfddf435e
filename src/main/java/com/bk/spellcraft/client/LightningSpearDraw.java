/*
 * Renders the spear as one textured rectangle in the glow render type, with its sprite frame
 * picked from game time. The first overload builds a Frame from a direction and a camera vector
 * through LightningSpearProjection.basis and delegates. The second maps four pixel corners into
 * that frame.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.spell.LightningSpearProjection;
import com.bk.spellcraft.vfx.client.VfxDraw;
import com.bk.spellcraft.vfx.client.VfxRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Draws the animated lightning spear quad. */
public final class LightningSpearDraw {
    private LightningSpearDraw() {}

    public static final ResourceLocation TEXTURE = new ResourceLocation(
        "bks_spellcraft", "textures/vfx/flight/lightning_spear.png");

    public static void render(PoseStack pose, MultiBufferSource buffers,
            Vec3 direction, Vec3 toCamera, double gameTime,
            boolean held, float alpha) {
        render(pose, buffers, LightningSpearProjection.basis(direction, toCamera),
            gameTime, held, alpha);
    }

    public static void render(PoseStack pose, MultiBufferSource buffers,
            LightningSpearProjection.Frame frame, double gameTime,
            boolean held, float alpha) {
        // A null frame or an alpha of zero or less draws nothing.
        if (frame == null || alpha <= 0F) return;
        int selected = LightningSpearProjection.frame(gameTime);
        var glow = buffers.m_6299_(VfxRenderTypes.glow(TEXTURE));
        // Corners in sprite pixels, walked around the rectangle in order.
        int[][] vertices = { {0, 0}, {0, LightningSpearProjection.HEIGHT},
            {LightningSpearProjection.WIDTH, LightningSpearProjection.HEIGHT}, {LightningSpearProjection.WIDTH, 0} };
        for (int[] v : vertices) {
            Vec3 p = LightningSpearProjection.pixel(frame, v[0], v[1], held);
            VfxDraw.entityVertex(glow, pose.m_85850_().m_252922_(), pose.m_85850_().m_252943_(),
                (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_,
                v[0] / (float) LightningSpearProjection.WIDTH,
                (selected + v[1] / (float) LightningSpearProjection.HEIGHT) / LightningSpearProjection.FRAMES,
                0xFFFFFF, alpha);
        }
    }
}
