// Stand-in for Epic Fight 20.x (not shipped): base of every playable animation (also the empty one).
package yesman.epicfight.api.animation.types;

import java.util.Map;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class DynamicAnimation {
	protected final float transitionTime;
	protected final boolean isRepeat;

	public DynamicAnimation(float transitionTime, boolean isRepeat) {
		this.transitionTime = transitionTime;
		this.isRepeat = isRepeat;
	}

	public float getTotalTime() {
		return 0.0F;
	}

	public float getTransitionTime() {
		return transitionTime;
	}

	public boolean isRepeat() {
		return isRepeat;
	}

	public boolean isLinkAnimation() {
		return false;
	}

	public float getPlaySpeed(LivingEntityPatch<?> patch) {
		return 1.0F;
	}

	/** The animation this one stands for: itself for a static one, the target for a link, null for the empty one. */
	public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
		return null;
	}

	/** The state factors this animation sets at the given time; unset factors keep their default. */
	public Map<EntityState.StateFactor<?>, Object> getStatesMap(LivingEntityPatch<?> patch, float time) {
		return Map.of();
	}

	@SuppressWarnings("unchecked")
	public <T> T getState(EntityState.StateFactor<T> factor, LivingEntityPatch<?> patch, float time) {
		return (T) getStatesMap(patch, time).getOrDefault(factor, factor.defaultValue());
	}

	/** Placeholder clips have no keyframes: the pose is the bind pose of the patch's armature. */
	public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partialTicks) {
		return Pose.bindPose(patch.getArmature());
	}
}
