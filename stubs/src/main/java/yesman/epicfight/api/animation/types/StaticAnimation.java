// Stand-in for Epic Fight 20.x (not shipped): a clip-backed animation with state windows and properties.
package yesman.epicfight.api.animation.types;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.StateSpectrum;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.asset.JsonAssetLoader;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.JointMaskEntry;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation extends DynamicAnimation {
	public static final float GENERAL_TRANSITION_TIME = 0.15F;

	protected final StateSpectrum.Blueprint stateSpectrumBlueprint = new StateSpectrum.Blueprint();
	protected final AnimationAccessor<? extends StaticAnimation> accessor;
	protected AnimationClip animationClip;
	private ResourceLocation resourceLocation;
	private final Map<AnimationProperty<?>, Object> properties = new HashMap<>();

	/**
	 * The armature argument is ignored and not kept in this stub, unlike Epic Fight's
	 * StaticAnimation, which stores it.
	 */
	public StaticAnimation(float transitionTime, boolean isRepeat, AnimationAccessor<? extends StaticAnimation> accessor,
			AssetAccessor<? extends Armature> armature) {
		super(transitionTime, isRepeat);
		this.accessor = accessor;
		this.resourceLocation = accessor.registryName();
	}

	public StaticAnimation(boolean isRepeat, AnimationAccessor<? extends StaticAnimation> accessor,
			AssetAccessor<? extends Armature> armature) {
		this(GENERAL_TRANSITION_TIME, isRepeat, accessor, armature);
	}

	public void loadAnimation() {
		animationClip = AnimationManager.getInstance().loadAnimationClip(this, JsonAssetLoader::loadClipForAnimation);
		if (animationClip != null) animationClip.bakeKeyframes();
	}

	/** Where the clip file is read from: assets/<ns>/animmodels/animations/<path>.json. */
	public void setResourceLocation(String namespace, String path) {
		resourceLocation = new ResourceLocation(namespace, path);
	}

	public ResourceLocation getLocation() {
		return resourceLocation;
	}

	public ResourceLocation getRegistryName() {
		return accessor.registryName();
	}

	public AnimationAccessor<? extends StaticAnimation> getAccessor() {
		return accessor;
	}

	@Override
	public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
		return accessor;
	}

	@Override
	public float getTotalTime() {
		return animationClip == null ? 0.0F : animationClip.getClipTime();
	}

	public StateSpectrum.Blueprint newTimePair(float start, float end) {
		return stateSpectrumBlueprint.newTimePair(start, end);
	}

	public <V> StaticAnimation addProperty(AnimationProperty<V> property, V value) {
		properties.put(property, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	public <V> Optional<V> getProperty(AnimationProperty<V> property) {
		return Optional.ofNullable((V) properties.get(property));
	}

	public Layer.LayerType getLayerType() {
		return getProperty(ClientAnimationProperties.LAYER_TYPE).orElse(Layer.LayerType.BASE_LAYER);
	}

	public Layer.Priority getPriority() {
		return getProperty(ClientAnimationProperties.PRIORITY).orElse(Layer.Priority.LOWEST);
	}

	public Optional<JointMaskEntry> getJointMaskEntry(LivingEntityPatch<?> patch, boolean useCurrentMotion) {
		return getProperty(ClientAnimationProperties.JOINT_MASK);
	}

	@Override
	public Map<EntityState.StateFactor<?>, Object> getStatesMap(LivingEntityPatch<?> patch, float time) {
		return stateSpectrumBlueprint.statesAt(time);
	}

	public String toString() {
		return accessor.registryName().toString();
	}
}
