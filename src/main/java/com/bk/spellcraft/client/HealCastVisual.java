/*
 * Draws glowing ground rings on the client after particles render: under each nearby player whose
 * animator plays a stage of the heal plan, a faint full-size ring plus a brighter ring scaled by
 * one minus cast progress, and for each queued pulse a ring that grows and then fades. pulse()
 * stamps positions with the current game tick into a shared list, and render() expires and draws
 * them. Both call world() first, so the list is emptied whenever the client level changes.
 * progress() maps the playing stage to a 0–1 value through CastVisualLayers and SourceStages. All
 * quads go into one glow buffer that is flushed once at the end of render().
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.vfx.client.VfxDraw;
import com.bk.spellcraft.vfx.client.VfxRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Ground ring under players casting the heal preset, shrinking with cast
 * progress, plus short expanding pulses requested through {@link #pulse}. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class HealCastVisual {
    private static final ResourceLocation RING = new ResourceLocation("bks_spellcraft",
            "textures/particle/heal_ring.png");

    /**
     * Half the edge of the ring quad at scale 1, so an unscaled ring spans 6.4 blocks; ring()
     * multiplies it by the requested scale.
     */
    private static final float HALF_QUAD = 3.2F;

    private HealCastVisual() {
    }

    /** One expanding ring, stamped with the game tick it started on. */
    private record Pulse(Vec3 at, long tick) {
    }

    /**
     * Kept in insertion order, so index 0 is always the oldest pulse; pulse() adds to it, and
     * render() drops entries older than 14 ticks.
     */
    private static final List<Pulse> PULSES = new ArrayList<>();
    private static ClientLevel world;

    /**
     * Compares levels by identity and clears pending pulses on any change, including to or from
     * null, so pulses recorded in one level never draw in the next.
     */
    private static void world(ClientLevel level) {
        if (world != level) {
            PULSES.clear();
            world = level;
        }
    }

    /**
     * Queues a ring that starts at the current game tick; with no level the call only resets the
     * list and returns.
     */
    public static void pulse(Vec3 at) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        world(level);
        if (level == null) {
            return;
        }
        // Keep at most 64 pulses; drop the oldest first.
        if (PULSES.size() >= 64) {
            PULSES.remove(0);
        }
        PULSES.add(new Pulse(at, level.m_46467_()));
    }

    /**
     * Emits one horizontal quad centred on at, offset by the camera position because the pose is
     * camera-relative; scale 0 collapses it to a point, and the push/pop leaves the caller's pose
     * unchanged.
     */
    private static void ring(PoseStack pose, MultiBufferSource buffers, Vec3 at, Vec3 camera, float scale, float alpha) {
        float half = HALF_QUAD * scale;
        pose.m_85836_();
        pose.m_85837_(at.f_82479_ - camera.f_82479_, at.f_82480_ - camera.f_82480_, at.f_82481_ - camera.f_82481_);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer consumer = buffers.m_6299_(VfxRenderTypes.glow(RING));
        // The four corners wind around the quad with UVs from 0 to 1, so the whole texture is
        // stretched across it.
        VfxDraw.vertex(consumer, matrix, -half, 0.0F, -half, 0.0F, 0.0F, 16777215, alpha);
        VfxDraw.vertex(consumer, matrix, -half, 0.0F, half, 0.0F, 1.0F, 16777215, alpha);
        VfxDraw.vertex(consumer, matrix, half, 0.0F, half, 1.0F, 1.0F, 16777215, alpha);
        VfxDraw.vertex(consumer, matrix, half, 0.0F, -half, 1.0F, 0.0F, 16777215, alpha);
        pose.m_85849_();
    }

    /** 0 to 0.55 over the launch stage, then 0.55 to 1 over the normal stage
     * until its release; -1 when no heal stage plays on any hand or layer, or
     * when Iron's projection owns the cast. */
    private static float progress(LivingEntity entity, float partial) {
        if (!entity.m_6084_()) {
            return -1.0F;
        }
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.getClientAnimator() == null) {
            return -1.0F;
        }
        // Tries the right-hand plan and then the left against every layer; the first layer playing
        // a stage of either plan decides the result.
        for (boolean right : CastVisualLayers.BOTH_HANDS) {
            SourceStages.Plan plan = SourceStages.of("heal", right);
            if (plan == null) {
                continue;
            }
            for (int layerIndex = 0; layerIndex < CastVisualLayers.COUNT; layerIndex++) {
                Layer layer = CastVisualLayers.at(patch.getClientAnimator(), layerIndex);
                AnimationPlayer clock = layer.animationPlayer;
                if (layer.isOff() || clock == null || clock.isEnd()
                        || !(clock.getRealAnimation() instanceof AnimationManager.AnimationAccessor<?> accessor)) {
                    continue;
                }
                SourceStages.Cue cue = SourceStages.cue(accessor);
                if (cue == null || !plan.stages().containsValue(cue.stage())) {
                    continue;
                }
                // Ownership is checked only once a heal stage has been found, and it hides the
                // ring outright rather than trying further layers.
                if (IronProjectionOwnership.ownsCast(entity)) {
                    return -1.0F;
                }
                // During a link animation only the cue offset counts; otherwise the elapsed time
                // is interpolated by the partial tick and added to it.
                boolean link = clock.getAnimation().get().isLinkAnimation();
                float time = cue.offset() + (link ? 0.0F
                        : Mth.m_14179_(partial, clock.getPrevElapsedTime(), clock.getElapsedTime()));
                SourceStages.Stage stage = cue.stage();
                if (stage == plan.stage("launch")) {
                    // The 0.05 floor keeps a zero or tiny handoff from dividing by zero; for
                    // example, handoff 0.4 and time 0.2 give 0.55 × 0.5 = 0.275.
                    return 0.55F * Mth.m_14036_(time / Math.max(0.05F, stage.handoff()), 0.0F, 1.0F);
                }
                if (stage == plan.normalStage()) {
                    // Once the release time is reached the ring disappears rather than holding at
                    // 1.
                    if (time >= stage.release()) {
                        return -1.0F;
                    }
                    // For example, release 1.0 and time 0.5 give 0.55 + 0.45 × 0.5 = 0.775, so the
                    // bright ring is drawn at scale 0.225.
                    return 0.55F + 0.45F * Mth.m_14036_(time / Math.max(0.05F, stage.release()), 0.0F, 1.0F);
                }
                // Any other stage of the plan holds the ring at the launch boundary.
                return 0.55F;
            }
        }
        return -1.0F;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        world(minecraft.f_91073_);
        if (minecraft.f_91073_ == null) {
            return;
        }
        float partial = event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        boolean drew = false;
        for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_()) {
            // 4096 is 64 squared, matched against the squared distance from the player to the
            // camera.
            if (player.m_20145_() || player.m_20238_(camera) > 4096.0D) {
                continue;
            }
            float progress = progress(player, partial);
            if (progress < 0.0F) {
                continue;
            }
            Vec3 foot = player.m_20318_(partial);
            // Players with no surface found beneath them get no ring.
            Float floor = VfxDraw.surfaceUnder(minecraft.f_91073_, foot.f_82479_, foot.f_82480_, foot.f_82481_);
            if (floor == null) {
                continue;
            }
            // The ring is lifted slightly above the surface, and the second ring a further 0.001,
            // so the quads do not z-fight with the ground or with each other.
            Vec3 at = new Vec3(foot.f_82479_, floor + 0.05D, foot.f_82481_);
            // Faint full-size backdrop ring.
            ring(pose, buffers, at, camera, 1.0F, 0.35F);
            // Brighter ring that shrinks as the cast progresses.
            ring(pose, buffers, at.m_82520_(0.0D, 0.001D, 0.0D), camera, 1.0F - progress, 0.72F);
            drew = true;
        }
        // For example, a pulse stamped at tick 100 is still drawn at tick 114 and is removed once
        // the game time reaches 115.
        PULSES.removeIf(pulse -> minecraft.f_91073_.m_46467_() - pulse.tick() > 14L);
        for (Pulse pulse : PULSES) {
            float age = minecraft.f_91073_.m_46467_() - pulse.tick() + partial;
            // Ease out to full size over the first 4 ticks.
            float expand = Mth.m_14036_(age / 4.0F, 0.0F, 1.0F);
            // Quadratic ease-out: age 2 gives expand 0.5 and scale 0.75.
            float scale = 1.0F - (1.0F - expand) * (1.0F - expand);
            // Hold for 4 ticks, then smoothly fade out over the next 10.
            float fade = Mth.m_14036_((age - 4.0F) / 10.0F, 0.0F, 1.0F);
            // Smoothstep curve: age 9 gives fade 0.5, which stays 0.5, so alpha is 0.45.
            fade = fade * fade * (3.0F - 2.0F * fade);
            float alpha = 0.9F * (1.0F - fade);
            ring(pose, buffers, pulse.at().m_82520_(0.0D, 0.02D, 0.0D), camera, scale, alpha);
            drew = true;
        }
        // The glow buffer is flushed only when at least one quad went into it.
        if (drew) {
            buffers.m_109912_(VfxRenderTypes.glow(RING));
        }
    }
}
