/*
 * Draws the lightning lance model from Iron's Spells, called through reflection, in a caster's
 * animated hand, in place of that mod's own layer, while an Epic Fight layer plays a
 * lightning_spear stage. Each AFTER_PARTICLES pass walks the level's casters within 64 blocks. For
 * each one, cast() finds the first active layer whose cue belongs to a hand's stage plan, checks
 * that Iron's synced data reports a lightning lance cast, and yields the hand and stage time.
 * render() turns sampled hand points into a frame, eases it toward the release aim and calls the
 * reflected renderModel. The reflective hooks are resolved once, lazily from cast(), and any
 * failure sets unavailable for the rest of the session.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.AnimatedCastDirection;
import com.bk.spellcraft.spell.AnimatedCastPoint;
import com.bk.spellcraft.spell.LightningSpearAttachment;
import com.bk.spellcraft.spell.LightningSpearProjection;
import com.bk.spellcraft.spell.Spell;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class IronLanceCastVisual {
    /**
     * Hand carrying the lance and its time within the stage, which is the cue offset plus the
     * animation's elapsed time.
     */
    private record Cast(Spell.CastHand hand, float time) {}

    /**
     * Set before anything is resolved, so probe() runs at most once even when it fails.
     */
    private static boolean probed;
    /**
     * Latched true when the mod is absent or any reflective call fails; nothing clears it, so
     * replaceLayer, cast() and render() stay inert afterwards.
     */
    private static boolean unavailable;
    private static Method synced;
    private static Method casting;
    private static Method castingId;
    private static Method renderModel;

    private IronLanceCastVisual() {}

    // Iron's Spells is optional, so its client hooks are resolved reflectively.
    private static void probe() {
        probed = true;
        try {
            var loader = IronLanceCastVisual.class.getClassLoader();
            // Loads the class without initializing it. getSyncedSpellData is later invoked with a
            // null receiver, and its return type supplies isCasting and getCastingSpellId.
            var client = Class.forName(
                "io.redspace.ironsspellbooks.player.ClientMagicData", false, loader);
            synced = client.getMethod("getSyncedSpellData", LivingEntity.class);
            casting = synced.getReturnType().getMethod("isCasting");
            castingId = synced.getReturnType().getMethod("getCastingSpellId");
            renderModel = Class.forName(
                "io.redspace.ironsspellbooks.entity.spells.lightning_lance"
                    + ".LightningLanceRenderer", false, loader)
                .getMethod("renderModel", PoseStack.class,
                    MultiBufferSource.class, int.class);
        } catch (ClassNotFoundException absent) {
            // A missing class means the optional mod is not installed, so the feature stays off
            // without logging.
            unavailable = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Any other resolution error goes through disable(), which also logs it.
            disable(e);
        }
    }

    /**
     * True when the lightning lance is being cast and drawn in hand here,
     * so the spell's own layer can be replaced.
     */
    public static boolean replaceLayer(LivingEntity caster, String spell) {
        // Evaluated at partial 1, so a cast whose release time falls within the current tick
        // already reports false.
        return spell.equals("irons_spellbooks:lightning_lance")
            && cast(caster, 1F) != null;
    }

    private static Cast cast(LivingEntity caster, float partial) {
        if ((caster == null) || !caster.m_6084_()) return null;
        // Resolves the hooks on first use; an absent or failed probe leaves unavailable set.
        if (!probed) probe();
        if (unavailable) return null;
        var patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if ((patch == null) || (patch.getClientAnimator() == null)) return null;
        // The first hand and layer whose cue is in that hand's plan wins, in iteration order.
        for (var hand : CastVisualLayers.HANDS) {
            var plan = SourceStages.of("lightning_spear", hand == Spell.CastHand.RIGHT);
            if (plan == null) continue;
            for (int i = 0; i < CastVisualLayers.COUNT; i++) {
                var layer = CastVisualLayers.at(patch.getClientAnimator(), i);
                var clock = layer.animationPlayer;
                if (layer.isOff() || (clock == null) || clock.isEnd()) continue;
                if (!(clock.getRealAnimation() instanceof AnimationManager.AnimationAccessor<?> clip)) {
                    continue;
                }
                var cue = SourceStages.cue(clip);
                if ((cue == null) || !plan.stages().containsValue(cue.stage())) continue;
                // Unless IronProjectionOwnership already reports the lance being drawn, Iron's
                // synced data must show an active lightning_lance cast. If it does not, the whole
                // search ends for this caster rather than trying other layers.
                if (!IronProjectionOwnership.drawingLance(caster)) {
                    try {
                        var data = synced.invoke(null, caster);
                        if ((data == null) || !(Boolean) casting.invoke(data)
                                || !"irons_spellbooks:lightning_lance".equals(castingId.invoke(data))) {
                            return null;
                        }
                    } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                        disable(e);
                        return null;
                    }
                }
                // Link animations add no elapsed time, so the time is just the cue offset.
                // Otherwise elapsed time is interpolated: prev 0.30, current 0.35 and partial 0.4
                // add 0.32.
                float time = cue.offset() + (clock.getAnimation().get().isLinkAnimation()
                    ? 0F
                    : clock.getPrevElapsedTime()
                        + (clock.getElapsedTime() - clock.getPrevElapsedTime()) * partial);
                // A negative release means the stage never releases; otherwise drawing stops once
                // the release time is reached.
                if (cue.stage().release() >= 0F && time >= cue.stage().release()) return null;
                return new Cast(hand, time);
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (unavailable) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float partial = event.getPartialTick();
        var camera = event.getCamera().m_90583_();
        var pose = event.getPoseStack();
        var buffers = mc.m_91269_().m_110104_();
        boolean drew = false;
        for (var caster : mc.f_91073_.m_6907_()) {
            // Skips casters caught by the first check and those beyond 64 blocks (4096 is 64
            // squared).
            if (caster.m_20145_() || caster.m_20238_(camera) > 4096.0D) continue;
            var cast = cast(caster, partial);
            if (cast == null) continue;
            var hand = cast.hand();
            boolean left = hand == Spell.CastHand.LEFT;
            // Sampling the hand origin and two points offset along the attachment frame gives
            // world-space directions that follow the animated hand; any empty sample skips the
            // caster.
            var grip = AnimatedCastPoint.of(caster, hand, Vec3.f_82478_, partial);
            var baseFrame = LightningSpearAttachment.local(cast.time(), left);
            var forwardPoint = AnimatedCastPoint.of(caster, hand, baseFrame.forward(), partial);
            var acrossPoint = AnimatedCastPoint.of(caster, hand, baseFrame.across(), partial);
            if (grip.isEmpty() || forwardPoint.isEmpty() || acrossPoint.isEmpty()) continue;
            var rawForward = forwardPoint.get().m_82546_(grip.get()).m_82541_();
            var acrossHint = acrossPoint.get().m_82546_(grip.get()).m_82541_();
            // A missing release frame here leaves the hand frame unblended rather than skipping
            // the caster.
            var release = LightningSpearProjection.releaseFrame(
                AnimatedCastDirection.of(caster, hand), left);
            if (release != null) {
                // The blend starts at stage time 0.4 and completes at 0.5: time 0.45 gives lock
                // 0.5, halfway between the hand and release directions.
                double lock = Mth.m_14036_((cast.time() - 0.4F) / 0.1F, 0F, 1F);
                rawForward = rawForward.m_165921_(release.forward(), lock).m_82541_();
                acrossHint = acrossHint.m_165921_(release.across(), lock);
            }
            // Removes across's component along rawForward so the axes are orthogonal. rawForward
            // is negated to become the model's Z axis, and side completes the basis by a cross
            // product.
            var across = acrossHint.m_82546_(rawForward
                .m_82490_(acrossHint.m_82526_(rawForward))).m_82541_();
            var forward = rawForward.m_82490_(-1D);
            var side = across.m_82537_(forward).m_82541_();

            var at = grip.get().m_82546_(camera);
            // JOML's 16-float set is column-major, so side, across and forward become the model's
            // X, Y and Z axes, and the last column moves the model to the grip, relative to the
            // camera.
            var transform = new Matrix4f().set(
                (float) side.f_82479_, (float) side.f_82480_, (float) side.f_82481_, 0F,
                (float) across.f_82479_, (float) across.f_82480_, (float) across.f_82481_, 0F,
                (float) forward.f_82479_, (float) forward.f_82480_, (float) forward.f_82481_, 0F,
                (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_, 1F);
            pose.m_85836_();
            pose.m_252931_(transform);
            // Normals get the inverse transpose of the same 3x3 part, so lighting follows the
            // rotated model.
            pose.m_85850_().m_252943_().mul(new Matrix3f(transform).invert().transpose());
            // The pop in finally keeps the pose stack balanced even when the reflective call
            // throws.
            try {
                renderModel.invoke(null, pose, buffers, caster.f_19797_);
                drew = true;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                disable(e);
            } finally {
                pose.m_85849_();
            }
        }
        // Flushes every pending batch, since the reflected renderer chooses its own render types.
        if (drew) buffers.m_109911_();
    }

    private static void disable(Throwable error) {
        // From here on replaceLayer returns false, so Iron's native layer stays in use.
        unavailable = true;
        SpellCraftMod.LOGGER.warn(
            "Iron lance hand attachment unavailable; native layer retained: {}",
            error.toString());
    }
}
