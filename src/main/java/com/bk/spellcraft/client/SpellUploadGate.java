/*
 * Per-sprite contract between the sprite-contents mixin and SpellSpriteUploads. Drawing marks the
 * sprite visible, each animation tick is bracketed by begin and end, and suppressUpload is asked
 * in between.
 */
package com.bk.spellcraft.client;

/**
 * The upload gate of one sprite, carried by the sprite's contents (mixin.SpriteContentsMixin) and
 * driven by {@link SpellSpriteUploads}: a sprite that was not drawn since the last animation tick
 * skips its texture upload during the next one.
 */
public interface SpellUploadGate {
    /** The sprite was drawn. */
    void markVisible();

    /** True for an upload inside an animation tick of a sprite not drawn since the last tick (and culling on). */
    boolean suppressUpload();

    boolean insideAnimationTick();

    void beginAnimationTick();

    /** Ends the tick; the sprite has to be drawn again before the next tick uploads it. */
    void endAnimationTick();
}
