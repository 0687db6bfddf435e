// Stand-in for Epic Fight 20.x (not shipped): an animation that takes over its entity (locks movement and turning).
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class ActionAnimation extends StaticAnimation {
	public ActionAnimation(float transitionTime, AnimationAccessor<? extends StaticAnimation> accessor,
			AssetAccessor<? extends Armature> armature) {
		this(transitionTime, 0.0F, accessor, armature);
	}

	public ActionAnimation(float transitionTime, float postDelay, AnimationAccessor<? extends StaticAnimation> accessor,
			AssetAccessor<? extends Armature> armature) {
		// postDelay (time kept in action after the clip) is not modelled by the stand-in.
		super(transitionTime, false, accessor, armature);
		this.stateSpectrumBlueprint.clear().newTimePair(0.0F, Float.MAX_VALUE)
				.addState(EntityState.TURNING_LOCKED, true)
				.addState(EntityState.MOVEMENT_LOCKED, true)
				.addState(EntityState.UPDATE_LIVING_MOTION, false)
				.addState(EntityState.INACTION, true);
	}
}
