/*
 * Cancels the third-person held-item layer at its start for any entity for which
 * GreatbowCastVisual reports that the held items are hidden.
 */
package com.bk.spellcraft.mixin;

import com.bk.spellcraft.client.GreatbowCastVisual;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hides the held items in third person while the greatbow projection is drawn in their place. */
@Mixin(targets = "net.minecraft.client.renderer.entity.layers.ItemInHandLayer", remap = false)
public abstract class ItemInHandLayerMixin {
    @Inject(method = "m_6494_(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;"
            + "ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    private void spellcraft$hideForGreatbow(PoseStack pose, MultiBufferSource buffers, int light, LivingEntity entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float headYaw, float headPitch,
            CallbackInfo ci) {
        // The frame's partial tick is passed on, so the check is made against the same frame time
        // that the layer renders with.
        if (GreatbowCastVisual.hidesHeldItems(entity, partialTick)) ci.cancel();
    }
}
