/*
 * Writes single vertices for the mod's glow and glass quads, and gives client code the ground
 * lookup. Both vertex helpers send the same chain: position, colour, texture coordinates, overlay,
 * FULL_BRIGHT and normal, then they end the vertex. They differ only in whether the up normal
 * passes through a normal matrix. Colours arrive packed as 0xRRGGBB, and the private helpers split
 * them into 0..1 channels.
 */
package com.bk.spellcraft.vfx.client;

import com.bk.spellcraft.vfx.entity.SurgeEntity;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Vertex helpers for the glow render types and the floor lookup of ground visuals. */
public final class VfxDraw {
    /**
     * Every vertex from both helpers gets this one light value, so none of these quads varies with
     * its surroundings.
     */
    private static final int FULL_BRIGHT = 15728880;

    private VfxDraw() {}

    /** One full-bright vertex with an upward normal, for flat or camera-independent quads. */
    public static void vertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z,
            float u, float v, int rgb, float alpha) {
        // The chain order matches the other helper, and the normal is the raw up vector, untouched
        // by the pose's rotation.
        consumer.m_252986_(pose, x, y, z).m_85950_(red(rgb), green(rgb), blue(rgb), alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
    }

    /** One full-bright vertex whose normal is transformed by the pose's normal matrix. */
    public static void entityVertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float x, float y,
            float z, float u, float v, int rgb, float alpha) {
        consumer.m_252986_(pose, x, y, z).m_85950_(red(rgb), green(rgb), blue(rgb), alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /** Top of the first solid block under (x, y + 1, z) within 12 blocks, or null. */
    public static Float surfaceUnder(ClientLevel level, double x, double y, double z) {
        // Delegates to the surge entity's lookup, so client visuals and server hits (through
        // Bursts.groundNear) agree on where the floor is.
        return SurgeEntity.surfaceUnder(level, x, y, z);
    }

    /**
     * Example: 0x9E1B22 gives red 158/255 ≈ 0.62, green 27/255 ≈ 0.11 and blue 34/255 ≈ 0.13.
     */
    private static float red(int rgb) { return (rgb >> 16 & 255) / 255.0F; }

    private static float green(int rgb) { return (rgb >> 8 & 255) / 255.0F; }

    private static float blue(int rgb) { return (rgb & 255) / 255.0F; }
}
