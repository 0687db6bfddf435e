/*
 * Finds which Carian cast stage a living entity is playing and draws the matching conjured blade
 * model in its hand. sample looks through both blade sizes, both hands and every animator layer
 * for a playing animation whose cue stage belongs to that size-and-hand plan. It turns the cue
 * offset plus the interpolated elapsed time into a phase through CarianCastTimings, and returns
 * the first match whose phase is non-negative. render calls sample for each nearby living player
 * and builds a pose from the CarianBladeGeometry frame. It draws the model named by model() for
 * that size and phase. Models registers all those names, and CarianCastTrail reuses sample to
 * follow phase 0.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.gameasset.CarianCastTimings;
import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.registry.SpellItems;
import com.bk.spellcraft.spell.CarianBladeGeometry;
import com.bk.spellcraft.spell.Spell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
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

/**
 * Draws the conjured Carian blade while a player plays one of the Carian cast stages.
 */
@Mod.EventBusSubscriber(modid = SpellCraftMod.MOD_ID, value = Dist.CLIENT)
public final class CarianCastVisual {
	private CarianCastVisual() {}

	/**
	 * model is either "sword_32" or "greatsword_64". time is the cue offset plus the animation's
	 * elapsed time.
	 */
	record Blade(Spell.CastHand hand, String model, int phase, SourceStages.Stage stage, float time) {}

	/**
	 * Phase 0 has no suffix. For example, ("sword_32", 2) gives
	 * bks_spellcraft:item/carian/cast_sword_32_p2.
	 */
	private static ResourceLocation model(String name, int phase) {
		return new ResourceLocation(SpellCraftMod.MOD_ID, "item/carian/cast_" + name + (phase == 0 ? "" : "_p" + phase));
	}

	/** Registers the cast blade models for every phase. */
	@Mod.EventBusSubscriber(modid = SpellCraftMod.MOD_ID, value = Dist.CLIENT,
			bus = Mod.EventBusSubscriber.Bus.MOD)
	public static final class Models {
		@SubscribeEvent
		public static void registerCarianCastModels(ModelEvent.RegisterAdditional event) {
			// This registers 2 names × phases 0–4, so 10 models. render fetches them by the same
			// name, which means any phase that timing.phase can return has to fall in this range.
			for (String name : new String[] {"sword_32", "greatsword_64"}) {
				for (int phase = 0; phase <= 4; phase++) {
					event.register(model(name, phase));
				}
			}
		}
	}

	/** The blade shown for the entity's current Carian cast, or null when there is none. */
	static Blade sample(LivingEntity entity, float partial) {
		LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
		if (patch == null || patch.getClientAnimator() == null) return null;
		// The first match in BOTH_SIZES, then HANDS, then layer order wins, so only one blade is
		// reported per entity.
		for (boolean great : CastVisualLayers.BOTH_SIZES) {
			for (Spell.CastHand hand : CastVisualLayers.HANDS) {
				SourceStages.Plan plan =
						SourceStages.of(great ? "carian_greatsword" : "carian_slicer", hand == Spell.CastHand.RIGHT);
				if (plan == null) continue;
				for (int layer = 0; layer < CastVisualLayers.COUNT; layer++) {
					Layer active = CastVisualLayers.at(patch.getClientAnimator(), layer);
					if (active.isOff()) continue;
					AnimationPlayer clock = active.animationPlayer;
					if (clock == null || clock.isEnd() || !(clock.getRealAnimation()
							instanceof AnimationManager.AnimationAccessor<?> accessor)) continue;
					SourceStages.Cue cue = SourceStages.cue(accessor);
					// Animations outside this plan's stages are ignored, so a slicer stage never
					// matches the greatsword plan.
					if (cue == null || !plan.stages().containsValue(cue.stage())) continue;
					// No blade when an Iron's projection owns the cast.
					if (IronProjectionOwnership.ownsCast(entity)) return null;
					CarianCastTimings.Spec timing = CarianCastTimings.of(cue.stage());
					if (timing == null) continue;
					// During a link animation only the cue offset is used. Otherwise the elapsed
					// time is interpolated: an offset of 0.2, previous elapsed 0.3, elapsed 0.35
					// and partial 0.5 give 0.525.
					boolean linking = clock.getAnimation().get().isLinkAnimation();
					float time = cue.offset() + (linking ? 0
							: Mth.m_14179_(partial, clock.getPrevElapsedTime(), clock.getElapsedTime()));
					// A negative phase means no blade at this time, and the search goes on to the
					// next layer.
					int phase = timing.phase(time, linking);
					if (phase >= 0) return new Blade(hand, great ? "greatsword_64" : "sword_32", phase, cue.stage(), time);
				}
			}
		}
		return null;
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null) return;
		float partial = event.getPartialTick();
		Vec3 camera = event.getCamera().m_90583_();
		PoseStack stack = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		boolean drew = false;
		for (AbstractClientPlayer entity : mc.f_91073_.m_6907_()) {
			// Players whose m_82557_ to the camera exceeds 64 × 64 are skipped.
			if (!entity.m_6084_() || entity.m_20182_().m_82557_(camera) > 64 * 64) continue;
			Blade blade = sample(entity, partial);
			if (blade == null) continue;
			Optional<CarianBladeGeometry.Frame> maybeFrame = CarianBladeGeometry.frame(entity, blade.hand(), partial);
			if (maybeFrame.isEmpty()) continue;
			CarianBladeGeometry.Frame f = maybeFrame.get();
			Vec3 o = f.origin().m_82546_(camera);
			// JOML reads the arguments column by column, so the frame's x, y and z axes become the
			// basis columns and o becomes the translation. Subtracting the camera keeps o in the
			// same camera-relative space as the pose stack.
			Matrix4f matrix = new Matrix4f().set(
					(float) f.x().f_82479_, (float) f.x().f_82480_, (float) f.x().f_82481_, 0,
					(float) f.y().f_82479_, (float) f.y().f_82480_, (float) f.y().f_82481_, 0,
					(float) f.z().f_82479_, (float) f.z().f_82480_, (float) f.z().f_82481_, 0,
					(float) o.f_82479_, (float) o.f_82480_, (float) o.f_82481_, 1);
			// This push is matched by the m_85849_ call at the end of the loop body, so each
			// player's transform is dropped before the next one.
			stack.m_85836_();
			stack.m_252931_(matrix);
			// The normal matrix is multiplied by the inverse-transpose of the frame's 3×3 part,
			// which keeps normals correct if the axes are not orthonormal.
			stack.m_85850_().m_252943_().mul(new Matrix3f(matrix).invert().transpose());
			// Shift the model along the blade frame and turn it into the held-item orientation.
			stack.m_85837_(0, 0, -0.13);
			stack.m_252781_(Axis.f_252529_.m_252977_(-90));
			// The left hand picks the left third-person display context and sets the left-hand
			// flag, so the model mirrors the way a held item does.
			boolean left = blade.hand() == Spell.CastHand.LEFT;
			BakedModel baked =
					mc.m_91304_().getModel(model(blade.model(), blade.phase()));
			// Rendered at full brightness.
			mc.m_91291_().m_115143_(new ItemStack(SpellItems.CONJURED_BLADE.get()),
					left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
							: ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
					left, stack, buffers, 15728880, OverlayTexture.f_118083_, baked);
			stack.m_85849_();
			drew = true;
		}
		// Buffers are flushed once after the loop, and only when at least one blade was drawn.
		if (drew) buffers.m_109911_();
	}
}
