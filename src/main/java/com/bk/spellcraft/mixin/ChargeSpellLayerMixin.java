/*
 * Stops Iron's Spells from drawing its held-spell charge layer on a caster for whom
 * IronLanceCastVisual draws the lightning lance itself. Cancelling at the head of the layer's
 * render method skips all of that layer's drawing for the frame and leaves every other layer
 * alone.
 */
package com.bk.spellcraft.mixin;

import com.bk.spellcraft.client.IronLanceCastVisual;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips Iron's Spells' own charge layer (the spell held while casting) when the mod draws the
 * lightning lance in hand itself (IronLanceCastVisual). Applies only when Iron's Spells is present (and
 * is skipped if its layer changed shape).
 */
@Mixin(targets = "io.redspace.ironsspellbooks.render.ChargeSpellLayer$Vanilla", remap = false)
public abstract class ChargeSpellLayerMixin {
    /**
     * With require set to 0, a missing target method leaves this injection unapplied instead of
     * failing the mixin. This lets the mod load with or without Iron's Spells.
     */
    @Inject(method = "m_6494_(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;"
            + "ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V", at = @At("HEAD"), cancellable = true,
            require = 0)
    private void spellcraft$lanceInHand(PoseStack pose, MultiBufferSource buffers, int light, LivingEntity entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float headYaw, float headPitch,
            CallbackInfo ci) {
        // replaceLayer holds only while Iron casts the lance and the mod draws it for this caster.
        if (IronLanceCastVisual.replaceLayer(entity, "irons_spellbooks:lightning_lance")) ci.cancel();
    }
}
