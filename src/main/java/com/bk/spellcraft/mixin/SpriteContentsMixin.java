/*
 * Makes every SpriteContents an upload gate that holds two per-sprite flags. The ticker of each of
 * the mod's own animated sprites is wrapped by SpellSpriteUploads, which brackets a tick with
 * beginAnimationTick and endAnimationTick. In between, a frame upload is cancelled unless
 * something marked the sprite visible during that tick. Ending the tick clears both flags, so a
 * sprite must be marked again in every tick.
 */
package com.bk.spellcraft.mixin;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.client.SpellSpriteUploads;
import com.bk.spellcraft.client.SpellUploadGate;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteTicker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives every sprite an upload gate; the animation ticker of the mod's own sprites is wrapped
 * (createTicker) so their frame uploads (upload) are skipped while they are not drawn.
 */
@Mixin(value = SpriteContents.class, remap = false)
public abstract class SpriteContentsMixin implements SpellUploadGate {
    /**
     * Set by markVisible, for example when a particle builds a quad with this sprite, and cleared
     * at the end of each animation tick.
     */
    @Unique private boolean spellcraft$visible;
    /**
     * True only between beginAnimationTick and endAnimationTick. Uploads outside that window are
     * never suppressed by this gate.
     */
    @Unique private boolean spellcraft$ticking;

    @Inject(method = "m_246786_", at = @At("RETURN"), cancellable = true)
    private void spellcraft$gateTicker(CallbackInfoReturnable<SpriteTicker> cir) {
        // Wraps only when usage tracking is on, the sprite has a ticker (is animated), and its
        // namespace is the mod's own. Every other ticker is returned untouched.
        if (SpellSpriteUploads.TRACK_USAGE && cir.getReturnValue() != null
                && SpellCraftMod.MOD_ID.equals(((SpriteContents) (Object) this).m_246162_().m_135827_())) {
            cir.setReturnValue(SpellSpriteUploads.wrap(this, cir.getReturnValue()));
        }
    }

    @Inject(method = "m_246850_", at = @At("HEAD"), cancellable = true)
    private void spellcraft$gateUpload(CallbackInfo ci) {
        // Cancels the frame upload at its start whenever SpellSpriteUploads reports it should be
        // skipped.
        if (SpellSpriteUploads.suppressUpload(this)) ci.cancel();
    }

    @Override
    public void markVisible() {
        spellcraft$visible = true;
    }

    @Override
    public boolean suppressUpload() {
        // Suppression needs all three: the feature enabled, an animation tick in progress, and no
        // mark during that tick.
        return SpellSpriteUploads.ENABLED && spellcraft$ticking && !spellcraft$visible;
    }

    @Override
    public boolean insideAnimationTick() {
        return spellcraft$ticking;
    }

    @Override
    public void beginAnimationTick() {
        spellcraft$ticking = true;
    }

    @Override
    public void endAnimationTick() {
        spellcraft$ticking = false;
        // Clearing visibility here makes each tick start unmarked, so a sprite that stops being
        // drawn stops uploading after one tick.
        spellcraft$visible = false;
    }
}
