/*
 * Renders the Loretta greatbow and its arrow between the two animated hands of each nearby visible
 * entity while one of its hands plays a greatbow stage cue, and hides that player's first-person
 * hand while this happens. sample turns the active cue into a stage time and, through
 * GreatbowProjection, into a pulling-stage model index and a fade alpha. render uses that Draw to
 * place the bow at the casting hand and the arrow at the opposite, string hand. After a time set
 * by the stage's release, it also draws a projectile head using the shared ranged flight profile.
 * GreatbowDrawAudio reuses sample, so audio and visuals follow the same cue timing.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.AnimatedCastPoint;
import com.bk.spellcraft.spell.GreatbowProjection;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.vfx.client.VfxRenderTypes;
import com.bk.spellcraft.vfx.flight.EldenSpellProfiles;
import com.bk.spellcraft.vfx.flight.FlightSpec;
import com.bk.spellcraft.vfx.flight.MarbleDraw;
import com.bk.spellcraft.vfx.flight.ReviewedRangedCasts;
import com.mojang.blaze3d.vertex.PoseStack;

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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RenderHandEvent;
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

/** Draw-stage bow projection. The pose clock is the animation player; geometry comes from the shared
 * animated cast points of both hands. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class GreatbowCastVisual {
    private GreatbowCastVisual() {}
    /**
     * Both hands are tried in enum order, so the first hand with a visible draw wins.
     */
    private static final Spell.CastHand[] HANDS = Spell.CastHand.values();

    @Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Models {
        /**
         * Registers the three pulling-stage bow models and both arrow variants, so every location
         * that render can ask for has a baked model.
         */
        @SubscribeEvent
        public static void registerGreatbowModels(ModelEvent.RegisterAdditional event) {
            for (int stage = 0; stage < 3; stage++) event.register(model(stage));
            event.register(arrowModel(false));
            event.register(arrowModel(true));
        }
    }

    private static ResourceLocation model(int stage) {
        return new ResourceLocation("bks_spellcraft", "item/lorettas_greatbow/pulling_" + stage);
    }

    /**
     * The shaft-only arrow model is used once the projectile head fires, so the head is drawn
     * separately and not on top of the arrow.
     */
    private static ResourceLocation arrowModel(boolean headFires) {
        return new ResourceLocation("bks_spellcraft",
                "item/lorettas_greatbow/" + (headFires ? "arrow_shaft" : "arrow"));
    }

    /**
     * clip holds the cue's stage object, and GreatbowDrawAudio compares it to tell a new draw from
     * a continuing one; release is that stage's release time.
     */
    record Draw(Spell.CastHand hand, int stage, float alpha, float time, float release, Object clip, boolean linking) {}

    /**
     * Returns the first hand and layer whose greatbow cue gives a positive alpha, or null. An
     * Iron-owned cast returns null for the whole entity, and a zero alpha moves on to the next
     * layer.
     */
    static Draw sample(LivingEntity entity, float partialTick) {
        var patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.getClientAnimator() == null) return null;
        for (Spell.CastHand hand : HANDS) {
            var plan = SourceStages.of("lorettas_greatbow", hand == Spell.CastHand.RIGHT);
            if (plan == null) continue;
            for (int i = 0; i < CastVisualLayers.COUNT; i++) {
                Layer layer = CastVisualLayers.at(patch.getClientAnimator(), i);
                if (layer.isOff()) continue;
                AnimationPlayer player = layer.animationPlayer;
                if (player == null || player.isEnd()
                        || !(player.getRealAnimation() instanceof AnimationManager.AnimationAccessor<?> animation)) continue;
                SourceStages.Cue cue = SourceStages.cue(animation);
                if (cue == null || !plan.stages().containsValue(cue.stage())) continue;
                if (IronProjectionOwnership.ownsCast(entity)) return null;
                boolean linking = player.getAnimation().get().isLinkAnimation();
                // A link animation counts only the cue offset, so the pose stays at the stage
                // start until the real clip plays.
                float time = cue.offset() + (linking ? 0.0F
                        : Mth.m_14179_(partialTick, player.getPrevElapsedTime(), player.getElapsedTime()));
                // Alpha and the pulling stage are both measured against the same release time, so
                // the bow model and its fade change together.
                float alpha = GreatbowProjection.alpha(time, cue.stage().release());
                if (alpha <= 0.0F) continue;
                return new Draw(hand, GreatbowProjection.stage(time, cue.stage().release()), alpha,
                        time, cue.stage().release(), cue.stage(), linking);
            }
        }
        return null;
    }

    /** True while the projection is drawn for this entity; the real held items are hidden for the same
     * predicate. */
    public static boolean hidesHeldItems(LivingEntity entity, float partialTick) {
        // The same sample that drives render decides this, so held items are hidden exactly on the
        // frames that draw the projection.
        return entity != null && entity.m_6084_() && sample(entity, partialTick) != null;
    }

    public static Spell.CastHand projectionHand(LivingEntity entity) {
        // A partialTick of 1.0 samples the current elapsed time, which is enough to report which
        // hand holds the bow.
        Draw draw = entity == null ? null : sample(entity, 1.0F);
        return draw == null ? null : draw.hand();
    }

    @SubscribeEvent
    public static void hideFirstPersonHand(RenderHandEvent event) {
        // Only the client's own f_91074_ entity is checked, and cancelling the event drops the
        // first-person hand while that player draws.
        if (hidesHeldItems(Minecraft.m_91087_().f_91074_, event.getPartialTick())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Bows are drawn only at the after-particles stage, and that is the only stage the later
        // flush covers.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float partialTick = event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        var stack = event.getPoseStack();
        var buffers = mc.m_91269_().m_110104_();
        // Every bow and arrow model goes to this one atlas render type, so when no head is drawn
        // only this type needs flushing.
        RenderType type = RenderType.m_110473_(TextureAtlas.f_118259_);
        boolean drew = false, drewHead = false;
        for (var entity : mc.f_91073_.m_6907_()) {
            // invisible players draw no projection
            if (!entity.m_6084_() || entity.m_20145_() || entity.m_20182_().m_82557_(camera) > 4096.0) continue;
            Draw draw = sample(entity, partialTick);
            if (draw == null) continue;
            // The string is always held by the hand opposite the bow hand.
            Spell.CastHand stringHand = draw.hand() == Spell.CastHand.RIGHT ? Spell.CastHand.LEFT : Spell.CastHand.RIGHT;
            // Both points are taken with the Vec3.f_82478_ offset, and if either hand has no
            // animated point this frame the entity is skipped.
            var grip = AnimatedCastPoint.of(entity, draw.hand(), Vec3.f_82478_, partialTick);
            var string = AnimatedCastPoint.of(entity, stringHand, Vec3.f_82478_, partialTick);
            if (grip.isEmpty() || string.isEmpty()) continue;
            GreatbowProjection.Frame f = GreatbowProjection.frame(grip.get(), string.get(),
                    draw.hand() == Spell.CastHand.LEFT);
            if (f == null) continue;
            // pivot in model units
            renderProjection(mc, stack, buffers, type, f, f.grip(), camera,
                    model(draw.stage()), 6.25F / 16.0F, 8.75F / 16.0F, draw.alpha());
            // arrow fade and projectile head depend on whether the Iron projection owns the cast
            boolean ironOwned = IronProjectionOwnership.ownsCast(entity);
            // Arrow fade and head firing are both derived from draw.time and release, so the shaft
            // swap and the head come on together.
            float arrowAlpha = GreatbowProjection.arrowAlpha(draw.time(), draw.release(), ironOwned);
            boolean headFires = GreatbowProjection.projectileHead(draw.time(), draw.release(), ironOwned);
            // The arrow is drawn at the string hand with pivot 15/16 by 1/16, so that model point
            // sits on the string.
            if (arrowAlpha > 0) renderProjection(mc, stack, buffers, type, f, string.get(), camera,
                    arrowModel(headFires), 15.0F / 16.0F, 1.0F / 16.0F, arrowAlpha);
            if (headFires) {
                // The head's direction comes from the frame's y axis minus its x axis, passed
                // through m_82541_.
                renderProjectileHead(stack, buffers, GreatbowProjection.headPoint(f, string.get()).m_82546_(camera),
                        f.y().m_82546_(f.x()).m_82541_(),
                        (draw.time() - GreatbowProjection.projectileHeadTime(draw.release())) * 20.0F);
                drewHead = true;
            }
            drew = true;
        }
        // The head writes into MarbleDraw and VFX render types, so the whole buffer source is
        // flushed then; bows and arrows alone need only the atlas type.
        if (drewHead) buffers.m_109911_();
        else if (drew) buffers.m_109912_(type);
    }

    /** Flight profile of the projectile head drawn from the string. */
    private static final FlightSpec PROJECTILE =
            EldenSpellProfiles.visualSpec(
                    EldenSpellProfiles.apply(
                            ReviewedRangedCasts.row(false)), false);

    private static void renderProjectileHead(PoseStack stack, MultiBufferSource buffers, Vec3 at, Vec3 direction, float age) {
        stack.m_85836_();
        stack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The halo cycles through four frames, one step every two age units; for example age 5
        // gives (int)2.5 % 4, which is 2, and age 9 gives 4 % 4, which is 0.
        MarbleDraw.halo(stack, buffers, PROJECTILE.school(), Vec3.f_82478_,
                1.1F * PROJECTILE.bodyL(), (int) (age / 2.0F) % 4, 1.0F);
        // The figure's roll grows with age from the profile's tilt, and its direction is the one
        // worked out in render.
        MarbleDraw.figure(stack, buffers.m_6299_(
                        VfxRenderTypes.m_110451_()),
                PROJECTILE.school(), PROJECTILE.figure(), PROJECTILE.bodyL(), PROJECTILE.sx(),
                age * PROJECTILE.roll() + PROJECTILE.tilt(), direction, age / 2.0F, 0.0F, 1.0F);
        stack.m_85849_();
    }

    /**
     * Draws one baked model in the frame's basis, with the given model point moved to origin and
     * every quad written at the given alpha.
     */
    private static void renderProjection(Minecraft mc, PoseStack stack, MultiBufferSource.BufferSource buffers,
                                        RenderType type, GreatbowProjection.Frame f, Vec3 origin, Vec3 camera,
                                        ResourceLocation model, float pivotX, float pivotY, float alpha) {
        Vec3 o = origin.m_82546_(camera);
        // The frame axes become the matrix columns, and the origin is camera-relative so the
        // translation stays small for the float matrix.
        Matrix4f matrix = new Matrix4f().set(
                (float) f.x().f_82479_, (float) f.x().f_82480_, (float) f.x().f_82481_, 0,
                (float) f.y().f_82479_, (float) f.y().f_82480_, (float) f.y().f_82481_, 0,
                (float) f.z().f_82479_, (float) f.z().f_82480_, (float) f.z().f_82481_, 0,
                (float) o.f_82479_, (float) o.f_82480_, (float) o.f_82481_, 1);
        stack.m_85836_();
        stack.m_252931_(matrix);
        // The inverse-transpose normal matrix keeps lighting right if the frame basis is not
        // orthonormal.
        stack.m_85850_().m_252943_().mul(new Matrix3f(matrix).invert().transpose());
        // scale before centring the chosen pivot
        stack.m_85841_(2.0F, 2.0F, 1.0F);
        // This translation runs after the scale, so the pivot is in unscaled model units; for
        // example pivotX 6.25/16, or 0.390625, puts that model x at origin, and -0.5 centres the
        // model's depth.
        stack.m_85837_(-pivotX, -pivotY, -0.5);
        BakedModel baked = mc.m_91304_().getModel(model);
        var consumer = buffers.m_6299_(type);
        // Reseeding to 42 before each face keeps quad selection the same on every frame, and side
        // 6 reads the quads that have no cull face.
        RandomSource random = RandomSource.m_216335_(42L);
        for (int side = 0; side <= 6; side++) {
            random.m_188584_(42L);
            Direction face = side == 6 ? null : Direction.values()[side];
            for (BakedQuad quad : baked.m_213637_(null, face, random))
                consumer.putBulkData(stack.m_85850_(), quad, 1, 1, 1, alpha, 15728880, OverlayTexture.f_118083_, false);
        }
        stack.m_85849_();
    }
}
