/*
 * Draws this mod's glowing lightning spear in a caster's animated hand while an Epic Fight layer
 * plays a lightning_spear stage, and hides the local player's first-person hands meanwhile. cast()
 * searches hands and layers for a matching cue and backs off entirely when IronProjectionOwnership
 * says Iron's projection owns the cast. It yields the hand and the interpolated stage time, which
 * hand() exposes to hideFirstPerson. render() builds a frame that follows the hand, blends it
 * toward the release aim, hands it to LightningSpearDraw, then flushes the glow batch.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.AnimatedCastDirection;
import com.bk.spellcraft.spell.AnimatedCastPoint;
import com.bk.spellcraft.spell.LightningSpearAttachment;
import com.bk.spellcraft.spell.LightningSpearProjection;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.vfx.client.VfxRenderTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Draws the held lightning spear while its cast animation plays. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class LightningSpearCastVisual {
    /**
     * Hand holding the spear and its time within the stage, which is the cue offset plus the
     * interpolated elapsed time.
     */
    private record Cast(Spell.CastHand hand, float time) {}

    /**
     * Fixed search order: the first hand with a matching layer wins.
     */
    private static final Spell.CastHand[] HANDS = Spell.CastHand.values();

    private LightningSpearCastVisual() {}

    /** Hand holding a visible spear cast, or null when there is none. */
    public static Spell.CastHand hand(LivingEntity caster, float partial) {
        var cast = cast(caster, partial);
        return cast == null ? null : cast.hand();
    }

    private static Cast cast(LivingEntity caster, float partial) {
        if ((caster == null) || !caster.m_6084_()) return null;
        var patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if ((patch == null) || (patch.getClientAnimator() == null)) return null;
        for (var hand : HANDS) {
            var plan = SourceStages.of("lightning_spear", hand == Spell.CastHand.RIGHT);
            if (plan == null) continue;
            for (int i = 0; i < CastVisualLayers.COUNT; i++) {
                var layer = CastVisualLayers.at(patch.getClientAnimator(), i);
                if (layer.isOff()) continue;
                var clock = layer.animationPlayer;
                if (clock == null || clock.isEnd()
                        || !(clock.getRealAnimation() instanceof AnimationManager.AnimationAccessor<?> accessor)) continue;
                var cue = SourceStages.cue(accessor);
                if (cue == null || !plan.stages().containsValue(cue.stage())) continue;
                // Leave the cast to Iron's projection when it owns it.
                if (IronProjectionOwnership.ownsCast(caster)) return null;
                // Link animations between clips never produce a spear from that layer.
                if (clock.getAnimation().get().isLinkAnimation()) continue;
                // Interpolates from previous to current elapsed time: prev 0.20, current 0.25 and
                // partial 0.6 add 0.23 to the cue offset.
                float time = cue.offset() + Mth.m_14179_(partial,
                    clock.getPrevElapsedTime(), clock.getElapsedTime());
                // When LightningSpearProjection judges the spear not visible at this time and
                // release point, the search moves on to the next layer.
                if (!LightningSpearProjection.visible(time, cue.stage().release(), false)) continue;
                return new Cast(hand, time);
            }
        }
        return null;
    }

    /** Hides the first-person hands while the local player shows a spear cast. */
    @SubscribeEvent
    public static void hideFirstPerson(RenderHandEvent event) {
        // cast() returns null for a missing local player, so no event is cancelled then.
        if (hand(Minecraft.m_91087_().f_91074_, event.getPartialTick()) != null) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float partial = event.getPartialTick();
        var camera = event.getCamera().m_90583_();
        var pose = event.getPoseStack();
        var buffers = mc.m_91269_().m_110104_();
        boolean drew = false;
        for (var caster : mc.f_91073_.m_6907_()) {
            // Skips casters caught by the first check or farther than 64 blocks.
            if (caster.m_20145_() || caster.m_20238_(camera) > 64D * 64D) continue;
            var cast = cast(caster, partial);
            if (cast == null) continue;
            var hand = cast.hand();
            // The grip and two offset points, sampled in world space, turn the spear's local axes
            // into directions that follow the animated hand.
            var grip = AnimatedCastPoint.of(caster, hand, Vec3.f_82478_, partial);
            if (grip.isEmpty()) continue;
            var spear = LightningSpearAttachment.local(cast.time(),
                hand == Spell.CastHand.LEFT);
            var forwardPoint = AnimatedCastPoint.of(caster, hand, spear.forward(), partial);
            var acrossPoint = AnimatedCastPoint.of(caster, hand, spear.across(), partial);
            if (forwardPoint.isEmpty() || acrossPoint.isEmpty()) continue;
            var forward = forwardPoint.get().m_82546_(grip.get()).m_82541_();
            var across = acrossPoint.get().m_82546_(grip.get()).m_82541_();
            // Blend toward the release aim as the cast nears release.
            double lock = Mth.m_14036_((cast.time() - 0.4F) / 0.1F, 0F, 1F);
            // At time 0.45 lock is 0.5; from 0.5 on, the spear points fully along the release
            // frame.
            var release = LightningSpearProjection.releaseFrame(
                AnimatedCastDirection.of(caster, hand), hand == Spell.CastHand.LEFT);
            // Without a release frame the caster is skipped, not drawn unblended.
            if (release == null) continue;
            forward = forward.m_165921_(release.forward(), lock).m_82541_();
            across = across.m_165921_(release.across(), lock);
            // Keep across perpendicular to forward.
            across = across.m_82546_(forward.m_82490_(across.m_82526_(forward))).m_82541_();

            var local = grip.get().m_82546_(camera);
            pose.m_85836_();
            // Only translates to the grip relative to the camera; orientation travels in the
            // Frame.
            pose.m_85837_(local.f_82479_, local.f_82480_, local.f_82481_);
            LightningSpearDraw.render(pose, buffers,
                new LightningSpearProjection.Frame(forward, across),
                mc.f_91073_.m_46467_() + partial, true, 1F);
            pose.m_85849_();
            drew = true;
        }
        // Flush only the spear's glow batch.
        if (drew) buffers.m_109912_(VfxRenderTypes.glow(LightningSpearDraw.TEXTURE));
    }
}
