/*
 * Draws the gavel model at a hand of each nearby living entity whose client animator is playing
 * one of the gavel's stage cues, for as long as that stage's timing marks the moment visible.
 * sample checks each hand's stage plan against every cast visual layer, turns the matching cue
 * into an elapsed stage time and asks GavelCastTimings whether the gavel shows. render runs at the
 * after-particles stage, builds a camera-relative frame from CarianBladeGeometry for each entity
 * sample returns, and writes the baked item model's quads into one shared buffer source. That
 * buffer is flushed once, after the entity loop, and only if at least one gavel was written.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.gameasset.GavelCastTimings;
import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.CarianBladeGeometry;
import com.bk.spellcraft.spell.Spell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Gavel held in hand during its cast windows. The pose uses the same local stage-cue lookup as Carian, so
 * swing timing follows casting; nothing is drawn while the Iron projection owns the cast. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class GavelCastVisual {
    private GavelCastVisual() {}

    /**
     * Registers the gavel model as an additional model on the mod bus, so that render can fetch
     * its baked form through getModel.
     */
    @Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Models {
        @SubscribeEvent
        public static void register(ModelEvent.RegisterAdditional event) { event.register(model("", 0)); }
    }

    /**
     * Only the casting hand is kept, because render takes the pose from CarianBladeGeometry rather
     * than from the sampled timing.
     */
    private record Blade(Spell.CastHand hand) {}

    /**
     * Every call returns the same location, so the registered model and the one render looks up
     * match.
     */
    private static ResourceLocation model(String variant, int frame) {
        return new ResourceLocation("bks_spellcraft", "item/gavel_of_haima");
    }

    /**
     * Returns the first hand whose plan contains a stage cue playing on a live layer at a visible
     * time, or null. Hands are tried in CastVisualLayers.HANDS order and layers by index, so if
     * both hands qualify the first one found wins.
     */
    private static Blade sample(LivingEntity entity, float partialTick) {
        var patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        // Without a patch or a client animator there are no layers to read, so no gavel is drawn.
        if (patch == null || patch.getClientAnimator() == null) return null;
        for (Spell.CastHand hand : CastVisualLayers.HANDS) {
            var plan = SourceStages.of("gavel_of_haima", hand == Spell.CastHand.RIGHT);
            // A hand with no gavel stage plan cannot show the gavel and is skipped.
            if (plan == null) continue;
            for (int i = 0; i < CastVisualLayers.COUNT; i++) {
                Layer layer = CastVisualLayers.at(patch.getClientAnimator(), i);
                if (layer.isOff()) continue;
                AnimationPlayer player = layer.animationPlayer;
                // Off layers, ended players and animations that are not AnimationAccessors carry
                // no usable cue.
                if (player == null || player.isEnd()
                        || !(player.getRealAnimation() instanceof AnimationManager.AnimationAccessor<?> animation)) continue;
                SourceStages.Cue cue = SourceStages.cue(animation);
                if (cue == null || !plan.stages().containsValue(cue.stage())) continue;
                // This returns null for the whole entity instead of trying other layers, so a
                // matching cue while the Iron projection owns the cast hides the gavel on both
                // hands.
                if (IronProjectionOwnership.ownsCast(entity)) return null;
                GavelCastTimings.Spec timing = GavelCastTimings.of(cue.stage());
                // A stage with no timing spec never shows the gavel, but the remaining layers are
                // still checked.
                if (timing == null) continue;
                // During a link animation only the cue offset counts, so the gavel's visibility
                // stays fixed at the stage start until the real animation plays.
                boolean linking = player.getAnimation().get().isLinkAnimation();
                // Stage time is the cue offset plus the player's elapsed time taken at partialTick
                // between its previous and current values; for example offset 0.2 with elapsed
                // time 0.35 gives 0.55, which timing.visible then checks.
                float elapsed = cue.offset() + (linking ? 0.0F
                        : Mth.m_14179_(partialTick, player.getPrevElapsedTime(), player.getElapsedTime()));
                if (timing.visible(elapsed)) return new Blade(hand);
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Gavels are drawn once per frame, at the after-particles stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float partialTick = event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Tracks whether any quads were written, so that the buffers are flushed only when needed.
        boolean drew = false;

        for (var entity : mc.f_91073_.m_6907_()) {
            // Entities that fail m_6084_ or are farther from the camera than the 4096 threshold
            // are skipped before the animator is sampled.
            if (!entity.m_6084_() || entity.m_20182_().m_82557_(camera) > 4096.0) continue;
            var blade = sample(entity, partialTick);
            if (blade == null) continue;
            var frame = CarianBladeGeometry.frame(entity, blade.hand(), partialTick);
            // An empty frame means no hand pose is available this frame, so that entity is
            // skipped.
            if (frame.isEmpty()) continue;
            var f = frame.get();
            Vec3 o = f.origin().m_82546_(camera);
            // JOML's set takes columns, so the frame's x, y and z axes become the basis and the
            // camera-relative origin becomes the translation.
            Matrix4f matrix = new Matrix4f().set(
                    (float) f.x().f_82479_, (float) f.x().f_82480_, (float) f.x().f_82481_, 0,
                    (float) f.y().f_82479_, (float) f.y().f_82480_, (float) f.y().f_82481_, 0,
                    (float) f.z().f_82479_, (float) f.z().f_82480_, (float) f.z().f_82481_, 0,
                    (float) o.f_82479_, (float) o.f_82480_, (float) o.f_82481_, 1);
            // Each entity gets its own push and pop, so its frame transform does not leak into the
            // next entity's pose.
            stack.m_85836_();
            stack.m_252931_(matrix);
            // Normals are corrected with the inverse transpose of the basis, so lighting stays
            // right even if the frame axes are scaled or skewed.
            stack.m_85850_().m_252943_().mul(new Matrix3f(matrix).invert().transpose());
            // Anchor the grip and lay the handle along hand-forward: -90° about model X maps +Y to local -Z.
            stack.m_85837_(0, 0, -0.13);
            stack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            boolean left = blade.hand() == Spell.CastHand.LEFT;
            BakedModel baked = mc.m_91304_().getModel(model("", 0));
            // The third-person transform for the casting side is applied, so a left-hand gavel is
            // mirrored the way a held item would be.
            baked.m_7442_().m_269404_(left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)
                    .m_111763_(left, stack);
            // pin the mesh about its own centre (0..1 → -0.5..0.5)
            stack.m_85837_(-0.5, -0.5, -0.5);
            var consumer = buffers.m_6299_(RenderType.m_110473_(TextureAtlas.f_118259_));
            // The random source is reseeded to 42 before each face, so the model's quad selection
            // is the same on every frame.
            RandomSource random = RandomSource.m_216335_(42L);
            for (int side = 0; side <= 6; side++) {
                random.m_188584_(42L);
                // Sides 0 to 5 are the six directions and side 6 is null, which also collects the
                // model's quads that have no cull face.
                Direction face = side == 6 ? null : Direction.values()[side];
                for (BakedQuad quad : baked.m_213637_(null, face, random))
                    consumer.putBulkData(stack.m_85850_(), quad, 1, 1, 1, 0.82F, 15728880, OverlayTexture.f_118083_, false);
            }
            stack.m_85849_();
            drew = true;
        }
        // One flush after the loop covers every entity drawn this frame.
        if (drew) buffers.m_109911_();
    }
}
