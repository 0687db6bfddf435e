/*
 * Caches sprite edge spans while item models are generated for one group of models. A thread-local
 * flag is set at the start of model generation if CarianModelSpanCache targets the model's
 * namespace and path, and cleared when generation returns. While the flag is set, the span method
 * first looks in the shared cache and returns the stored list without running. Otherwise it runs
 * normally and its result is stored, so each sprite is walked only once.
 */
package com.bk.spellcraft.mixin;

import com.bk.spellcraft.client.CarianModelSpanCache;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While an item model of the Carian blade (bks_spellcraft:item/carian/*) is generated, the edge
 * spans of its sprites are computed once per sprite and reused (getSpans walks every frame's pixels).
 */
@Mixin(targets = "net.minecraft.client.renderer.block.model.ItemModelGenerator", remap = false)
public abstract class ItemModelGeneratorMixin {
    /**
     * One cache shared by all threads and all generated models, keyed by sprite contents.
     */
    @Unique private static final CarianModelSpanCache spellcraft$spans = new CarianModelSpanCache();
    /** Whether this thread is generating a Carian blade model. */
    @Unique private static final ThreadLocal<Boolean> spellcraft$carian = ThreadLocal.withInitial(() -> false);

    @Inject(method = "m_111670_", at = @At("HEAD"))
    private void spellcraft$enter(Function<?, ?> sprites, BlockModel model, CallbackInfoReturnable<BlockModel> cir) {
        // The model's name is parsed so its namespace and path can be checked separately.
        ResourceLocation location = new ResourceLocation(model.f_111416_);
        spellcraft$carian.set(CarianModelSpanCache.targets(location.m_135827_(), location.m_135815_()));
    }

    @Inject(method = "m_111670_", at = @At("RETURN"))
    private void spellcraft$leave(Function<?, ?> sprites, BlockModel model, CallbackInfoReturnable<BlockModel> cir) {
        // Cleared on return, so span lookups made outside a targeted model's generation always run
        // normally.
        spellcraft$carian.set(false);
    }

    @Inject(method = "m_111652_", at = @At("HEAD"), cancellable = true)
    private void spellcraft$cachedSpans(SpriteContents sprite, CallbackInfoReturnable<List<?>> cir) {
        // A null from the cache means the sprite has not been seen, and the original method is
        // left to run.
        List<?> spans = spellcraft$carian.get() ? spellcraft$spans.get(sprite) : null;
        // Setting a return value at the head cancels the method. The return handler below is then
        // never reached, so only freshly computed spans are stored.
        if (spans != null) cir.setReturnValue(spans);
    }

    @Inject(method = "m_111652_", at = @At("RETURN"), cancellable = true)
    private void spellcraft$rememberSpans(SpriteContents sprite, CallbackInfoReturnable<List<?>> cir) {
        // Returns whatever remember gives back, so the caller and later cache hits receive the
        // same list.
        if (spellcraft$carian.get()) cir.setReturnValue(spellcraft$spans.remember(sprite, cir.getReturnValue()));
    }
}
