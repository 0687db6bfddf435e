/*
 * Draws flight particles in a separate pass at the AFTER_BLOCK_ENTITIES stage of level rendering.
 * It reads one render type's queue from the particle engine through the ParticleQueues accessor,
 * pushes the event's pose onto the model-view stack, and writes each drawable FlightParticle into
 * a shared buffer under the spell particle render type. The finally block ends the batch and pops
 * the stack, so an exception from one particle still restores the model-view matrix.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.mixin.ParticleQueues;
import com.bk.spellcraft.vfx.client.VfxRenderTypes;
import com.bk.spellcraft.vfx.flight.FlightParticle;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Draws queued flight particles with the spell particle render type after block entities. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class SpellParticlePass {
    /**
     * One buffer source with a 16384-byte builder, reused every frame; ending the batch each frame
     * flushes what was written.
     */
    private static final MultiBufferSource.BufferSource BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(16384));

    private SpellParticlePass() {}

    @SubscribeEvent public static void draw(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        Minecraft client = Minecraft.m_91087_();
        Queue<Particle> particles = ((ParticleQueues) client.f_91061_).spellcraft$queues()
                .get(ParticleRenderType.f_107434_);
        // With no queue or an empty one, the pose stack is never touched.
        if (particles == null || particles.isEmpty()) return;
        float partialTick = event.getPartialTick();
        Camera camera = event.getCamera();
        Frustum frustum = event.getFrustum();
        VertexConsumer consumer = null;
        PoseStack pose = RenderSystem.getModelViewStack();
        pose.m_85836_();
        pose.m_252931_(event.getPoseStack().m_85850_().m_252922_());
        RenderSystem.applyModelViewMatrix();
        try {
            for (Particle particle : particles) {
                // Other particle classes in the same queue are skipped here, as are those for
                // which m_107276_ is false.
                if (!(particle instanceof FlightParticle) || !particle.m_107276_()) continue;
                // Frustum culling applies only when the event supplies a frustum and the particle
                // asks to be culled.
                if (frustum != null && particle.shouldCull()
                        && !frustum.m_113029_(particle.m_107277_())) continue;
                // The buffer is fetched lazily, so a frame with nothing drawable neither opens nor
                // ends a batch.
                if (consumer == null) consumer = BUFFERS.m_6299_(VfxRenderTypes.SPELL_PARTICLES);
                particle.m_5744_(consumer, camera, partialTick);
            }
        } finally {
            if (consumer != null) BUFFERS.m_109912_(VfxRenderTypes.SPELL_PARTICLES);
            pose.m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
    }
}
