/*
 * Defines the mod's render types by subclassing RenderType to reach its constructor. Every
 * instance shares one setup: bind the given texture, blend with source alpha and a chosen
 * destination factor, then turn off culling and depth writes. The teardown undoes each of these
 * steps. The destination factor decides the look: ONE adds light, while ONE_MINUS_SRC_ALPHA blends
 * like ordinary translucency.
 */
package com.bk.spellcraft.vfx.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/** The mod's render types: additive glow per texture, untextured glass for slash arcs, and the spell particle pass. */
public final class VfxRenderTypes extends RenderType {
    /**
     * OpenGL blend factor values: GL_SRC_ALPHA, GL_ONE and GL_ONE_MINUS_SRC_ALPHA.
     */
    private static final int SRC_ALPHA = 770, ONE = 1, ONE_MINUS_SRC_ALPHA = 771;
    private static final ResourceLocation WHITE = new ResourceLocation("textures/misc/white.png");
    /**
     * Cache that maps each texture to exactly one RenderType. It is a plain HashMap, so glow()
     * must not be called from two threads at once.
     */
    private static final Map<ResourceLocation, RenderType> GLOW = new HashMap<>();
    /**
     * Uses the white texture so that only the vertex colour shows, and blends by ordinary alpha
     * instead of adding light.
     */
    private static final RenderType SOLID_GLASS = new VfxRenderTypes("bks_spellcraft:solid_glass",
            DefaultVertexFormat.f_85812_, WHITE, ONE_MINUS_SRC_ALPHA);

    /** Flight particles: the particle atlas blended additively, drawn by SpellParticlePass. */
    public static final RenderType SPELL_PARTICLES = new VfxRenderTypes("bks_spellcraft:spell_particles",
            DefaultVertexFormat.f_85813_, TextureAtlas.f_118260_, ONE);

    private VfxRenderTypes(String name, VertexFormat format, ResourceLocation texture, int destination) {
        // Both sides are drawn and depth is tested but never written, so overlapping glows add up.
        super(name, format, VertexFormat.Mode.QUADS, 256, false, true, () -> {
            RenderSystem.setShaderTexture(0, texture);
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(SRC_ALPHA, destination);
            RenderSystem.disableCull();
            RenderSystem.depthMask(false);
        }, () -> {
            // Restores depth writes, culling and the default blend, so later render types do not
            // inherit this state.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        });
    }

    /** Additive, full-bright entity-format quads with {@code texture}; one instance per texture, so endBatch finds it. */
    public static RenderType glow(ResourceLocation texture) {
        // Repeated calls with the same texture return the same instance. The name embeds the
        // texture location, so each glow type stays distinct.
        return GLOW.computeIfAbsent(texture, t -> new VfxRenderTypes("bks_spellcraft:glow[" + t + "]", DefaultVertexFormat.f_85812_, t, ONE));
    }

    /** Untextured translucent entity-format quads. */
    public static RenderType solidGlass() {
        return SOLID_GLASS;
    }
}
