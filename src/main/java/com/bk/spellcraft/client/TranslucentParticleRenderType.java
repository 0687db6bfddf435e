package com.bk.spellcraft.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;

/**
Translucent particle render type that does not write depth.

Uses the TYPE of another loaded mod's TranslucentParticleRenderType when one
is reachable, so the mods share a single render type; otherwise falls back to
a local type that wraps vanilla's translucent particle type with depth writes
turned off.
*/
public final class TranslucentParticleRenderType {
    private TranslucentParticleRenderType() {}

    private static final ParticleRenderType LOCAL = new ParticleRenderType() {
        @Override public void m_6505_(final BufferBuilder buffer,
                final TextureManager textures) {
            ParticleRenderType.f_107431_.m_6505_(buffer, textures);
            // Set after the wrapped begin, so nothing it sets can turn depth writes back on.
            RenderSystem.depthMask(false);
        }

        @Override public void m_6294_(final Tesselator tessellator) {
            // The finally restores depth writes even when the wrapped end throws. Later render
            // types do not inherit the disabled mask.
            try {
                ParticleRenderType.f_107431_.m_6294_(tessellator);
            } finally {
                RenderSystem.depthMask(true);
            }
        }

        @Override public String toString() {
            return "BK_TRANSLUCENT_NO_DEPTH_WRITE";
        }
    };

    /**
     * LOCAL is declared above, so it is already set when sharedType may return it. If the two were
     * swapped, TYPE could be null.
     */
    public static final ParticleRenderType TYPE = sharedType();

    private static ParticleRenderType sharedType() {
        // The first class that loads and has a fitting TYPE wins.
        for (final String className : new String[] {
                "com.er.client.TranslucentParticleRenderType",
                "com.bk.arts.client.TranslucentParticleRenderType" }) {
            try {
                // forName also runs the other class's static initializer. A failure there arrives
                // as a LinkageError and is caught.
                final Class<?> owner = Class.forName(className);
                final Object type = owner.getField("TYPE").get(null);

                // A null value fails this test as well, and the next class is tried.
                if (!(type instanceof ParticleRenderType renderType)) {
                    continue;
                }
                return renderType;
            } catch (final ReflectiveOperationException
                    | LinkageError | SecurityException ignored) {
                // The other mod is optional; try the next one, then the local fallback.
            }
        }
        return LOCAL;
    }
}
