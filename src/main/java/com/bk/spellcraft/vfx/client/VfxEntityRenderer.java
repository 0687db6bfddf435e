/*
 * Client renderer for the aftermath entity, plus the registration that binds renderers to the
 * mod's two entity types. The drawing itself is handed to SlashAftermathDraw with the partial
 * tick, so this renderer holds no geometry of its own. Surges get a renderer that draws nothing.
 */
package com.bk.spellcraft.vfx.client;

import com.bk.spellcraft.vfx.entity.VfxEntity;
import com.bk.spellcraft.vfx.registry.WAEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Draws a {@link VfxEntity}'s slash aftermath arcs. */
public class VfxEntityRenderer extends EntityRenderer<VfxEntity> {
    public VfxEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(VfxEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int light) {
        // The yaw and light arguments are not passed on; only the entity, pose, buffers and
        // partial tick reach the draw.
        SlashAftermathDraw.render(entity, pose, buffers, partialTick);
    }

    @Override
    public ResourceLocation m_5478_(VfxEntity entity) {
        // Returns TextureAtlas.f_118259_ for every entity, whatever its style.
        return TextureAtlas.f_118259_;
    }

    /** Renderers of the mod's entities; surges draw through their flight particles only. */
    @Mod.EventBusSubscriber(modid = "bks_spellcraft", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void register(EntityRenderersEvent.RegisterRenderers event) {
            // Runs on the mod bus and only on the client; both entity types must already be
            // registered for get() to resolve.
            event.registerEntityRenderer(WAEntities.VFX.get(), VfxEntityRenderer::new);
            // Surges get a NoopRenderer, so anything visible of a surge comes from its particles.
            event.registerEntityRenderer(WAEntities.SURGE.get(), NoopRenderer::new);
        }
    }
}
