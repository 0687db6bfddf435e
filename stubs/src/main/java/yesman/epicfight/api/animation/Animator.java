// Stand-in for Epic Fight 20.x (not shipped): plays animations for one entity patch.
package yesman.epicfight.api.animation;

import java.util.Map;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class Animator {
	protected final LivingEntityPatch<?> entitypatch;

	protected Animator(LivingEntityPatch<?> entitypatch) {
		this.entitypatch = entitypatch;
	}

	/** The link lasts the target's transition time plus the modifier. */
	public void playAnimation(AssetAccessor<? extends StaticAnimation> next, float transitionTimeModifier) {
		play(next, next.get().getTransitionTime() + transitionTimeModifier);
	}

	protected abstract void play(AssetAccessor<? extends StaticAnimation> next, float linkTime);

	/** The player running that animation; the main player when none does (or for null). */
	public abstract AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> playing);

	public abstract void stopPlaying(AssetAccessor<? extends DynamicAnimation> playing);

	public abstract EntityState getEntityState();

	public abstract void tick();

	public Pose getPose(float partialTicks) {
		return getPlayerFor(null).getPose(entitypatch, partialTicks);
	}

	/** States of a player's animation at its elapsed time; none once it ended (the entity idles). */
	protected static void collectStates(AnimationPlayer player, LivingEntityPatch<?> patch,
			Map<EntityState.StateFactor<?>, Object> into) {
		if (!player.isEnd()) into.putAll(player.getAnimation().get().getStatesMap(patch, player.getElapsedTime()));
	}
}
