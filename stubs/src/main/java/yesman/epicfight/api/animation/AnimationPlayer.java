// Stand-in for Epic Fight 20.x (not shipped): plays one animation (after its link) and keeps its elapsed time.
package yesman.epicfight.api.animation;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Keeps one playing accessor and its elapsed time. play resets the clock; tick advances it, hands
 * a finished link over to its target, wraps a looping clip and ends any other clip. getPose
 * interpolates between the previous and current time by partialTicks.
 */
public class AnimationPlayer {
	public static final AssetAccessor<DynamicAnimation> EMPTY =
			AssetAccessor.of(new ResourceLocation("epicfight", "empty"), new DynamicAnimation(0.0F, false));

	private AssetAccessor<? extends DynamicAnimation> play = EMPTY;
	private float elapsedTime;
	private float prevElapsedTime;
	private boolean isEnd = true;

	/** Starts the target, first through a link animation of linkTime seconds when linkTime > 0. */
	public void play(AssetAccessor<? extends StaticAnimation> target, float linkTime) {
		play = linkTime > 0.0F ? new LinkAnimation(target, linkTime).getAccessor() : target;
		elapsedTime = prevElapsedTime = 0.0F;
		isEnd = false;
	}

	/** Advances 1/20 s × play speed; a link hands over to its target, a non-looping clip ends at its total time. */
	public void tick(LivingEntityPatch<?> patch) {
		prevElapsedTime = elapsedTime;
		if (isEnd) return;
		DynamicAnimation animation = play.get();
		elapsedTime += 0.05F * animation.getPlaySpeed(patch) * chargeHold(patch);
		float total = animation.getTotalTime();
		if (elapsedTime + 1.0E-5F < total) return;
		if (animation instanceof LinkAnimation link) {
			play = link.getRealAnimation();
			elapsedTime = prevElapsedTime = 0.0F;
		} else if (animation.isRepeat() && total > 0.0F) {
			elapsedTime %= total;
		} else {
			elapsedTime = total;
			isEnd = true;
		}
	}

	/** What the mod's AnimationPlayerMixin adds (mixins don't apply here): a charge-hold cut plays at ChargeMotion.speed. */
	private float chargeHold(LivingEntityPatch<?> patch) {
		var cue = play instanceof AnimationManager.AnimationAccessor<?> clip ? com.bk.spellcraft.gameasset.SourceStages.cue(clip) : null;
		return cue == null ? 1.0F : com.bk.spellcraft.spell.ChargeMotion.speed(patch.getOriginal(), play.registryName().toString(),
				cue.offset() + elapsedTime, cue.stage().holdAt());
	}

	public void stop() {
		isEnd = true;
	}

	public AssetAccessor<? extends DynamicAnimation> getAnimation() {
		return play;
	}

	public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
		return play.get().getRealAnimation();
	}

	public float getElapsedTime() {
		return elapsedTime;
	}

	public float getPrevElapsedTime() {
		return prevElapsedTime;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public Pose getPose(LivingEntityPatch<?> patch, float partialTicks) {
		float time = prevElapsedTime + (elapsedTime - prevElapsedTime) * partialTicks;
		return play.get().getPoseByTime(patch, time, partialTicks);
	}

	public String toString() {
		return play + " @" + elapsedTime + (isEnd ? " (end)" : "");
	}
}
