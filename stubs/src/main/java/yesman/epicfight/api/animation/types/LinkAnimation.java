// Stand-in for Epic Fight 20.x (not shipped): the transition played before a target animation.
package yesman.epicfight.api.animation.types;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class LinkAnimation extends DynamicAnimation {
	private final AssetAccessor<? extends StaticAnimation> next;
	private final float totalTime;
	private final AssetAccessor<LinkAnimation> accessor;

	public LinkAnimation(AssetAccessor<? extends StaticAnimation> next, float totalTime) {
		super(0.0F, false);
		this.next = next;
		this.totalTime = totalTime;
		this.accessor = AssetAccessor.of(new ResourceLocation("epicfight", "link"), this);
	}

	public AssetAccessor<LinkAnimation> getAccessor() {
		return accessor;
	}

	@Override
	public float getTotalTime() {
		return totalTime;
	}

	@Override
	public boolean isLinkAnimation() {
		return true;
	}

	@Override
	public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
		return next;
	}

	/** A link already carries the states of its target's first frame. */
	@Override
	public Map<EntityState.StateFactor<?>, Object> getStatesMap(LivingEntityPatch<?> patch, float time) {
		return next.get().getStatesMap(patch, 0.0F);
	}

	@Override
	public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partialTicks) {
		// Time is ignored, so the whole link shows the target's first pose, whereas Epic Fight's
		// link blends from the starting pose toward it.
		return next.get().getPoseByTime(patch, 0.0F, partialTicks);
	}
}
