/*
 * Marks a particle's sprite as drawn each time the particle reads its first texture coordinate
 * while building its quad. This is the mark that keeps SpriteContentsMixin from skipping that
 * sprite's frame uploads.
 */
package com.bk.spellcraft.mixin;

import com.bk.spellcraft.client.SpellSpriteUploads;
import com.bk.spellcraft.client.SpellUploadGate;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Marks a particle's sprite drawn when its quad is built (getU0 is read once per quad). */
@Mixin(targets = "net.minecraft.client.particle.TextureSheetParticle", remap = false)
public abstract class TextureSheetParticleMixin {
    /**
     * The particle's current sprite, read straight from the particle.
     */
    @Shadow protected TextureAtlasSprite f_108321_;

    @Inject(method = "m_5970_", at = @At("HEAD"))
    private void spellcraft$markDrawn(CallbackInfoReturnable<Float> cir) {
        // The cast always succeeds, because SpriteContentsMixin makes every SpriteContents
        // implement SpellUploadGate. It only runs while usage tracking is on.
        if (SpellSpriteUploads.TRACK_USAGE) SpellSpriteUploads.markVisible((SpellUploadGate) f_108321_.m_245424_());
    }
}
