/*
 * StaticAnimation used by FailedCastAnimations, with a constructor that passes every argument
 * straight to the superclass.
 */
package com.bk.spellcraft.gameasset;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.asset.JsonAssetLoader;
import yesman.epicfight.api.model.Armature;

/**
 * On a dedicated server loads the clip directly with all joints and bakes its
 * keyframes; elsewhere the animation loads through `super`.
 */
class NativeCastAnimation extends StaticAnimation {
    NativeCastAnimation(float transition, boolean looping,
                        AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor,
                        AssetAccessor<? extends Armature> armature) {
        super(transition, looping, accessor, armature);
    }

    @Override
    public void loadAnimation() {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            this.animationClip = AnimationManager.getInstance().loadAnimationClip(
                    this, JsonAssetLoader::loadAllJointsClipForAnimation);
            // If the loader returns no clip, baking is skipped and animationClip stays null.
            if (this.animationClip != null) this.animationClip.bakeKeyframes();
        } else {
            super.loadAnimation();
        }
    }
}
