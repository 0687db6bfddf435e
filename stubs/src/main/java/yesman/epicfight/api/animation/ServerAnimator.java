// Stand-in for Epic Fight 20.x (not shipped): the logical-server animator, one player for everything.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ServerAnimator extends Animator {
	public final AnimationPlayer animationPlayer = new AnimationPlayer();

	public ServerAnimator(LivingEntityPatch<?> entitypatch) {
		super(entitypatch);
	}

	@Override
	protected void play(AssetAccessor<? extends StaticAnimation> next, float linkTime) {
		animationPlayer.play(next, linkTime);
	}

	@Override
	public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> playing) {
		return animationPlayer;
	}

	@Override
	public void stopPlaying(AssetAccessor<? extends DynamicAnimation> playing) {
		if (playing.equals(animationPlayer.getRealAnimation())) animationPlayer.stop();
	}

	@Override
	public EntityState getEntityState() {
		Map<EntityState.StateFactor<?>, Object> states = new HashMap<>();
		collectStates(animationPlayer, entitypatch, states);
		return new EntityState(states);
	}

	@Override
	public void tick() {
		animationPlayer.tick(entitypatch);
	}
}
