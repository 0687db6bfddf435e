// Stand-in for Epic Fight 20.x (not shipped): the layered animator (base layer + one composite layer per priority).
package yesman.epicfight.api.client.animation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Keeps no map from living motions to their animations and blends no layers, unlike Epic Fight's
 * ClientAnimator, which holds such maps and mixes the layer poses.
 */
public class ClientAnimator extends Animator {
	public final Layer baseLayer = new Layer(null);
	private final Map<Layer.Priority, Layer> compositeLayers = new EnumMap<>(Layer.Priority.class);

	public ClientAnimator(LivingEntityPatch<?> entitypatch) {
		super(entitypatch);
		for (Layer.Priority priority : Layer.Priority.values()) compositeLayers.put(priority, new Layer(priority));
	}

	public Layer getCompositeLayer(Layer.Priority priority) {
		return compositeLayers.get(priority);
	}

	/** Base layer first, then the composite layers from lowest to highest priority. */
	public List<Layer> getAllLayers() {
		List<Layer> layers = new ArrayList<>();
		layers.add(baseLayer);
		layers.addAll(compositeLayers.values());
		return layers;
	}

	public LivingMotion currentMotion() {
		return entitypatch.currentLivingMotion;
	}

	/** Composite-layer animations (LAYER_TYPE property) play in the layer of their priority, the rest in the base layer. */
	@Override
	protected void play(AssetAccessor<? extends StaticAnimation> next, float linkTime) {
		StaticAnimation animation = next.get();
		Layer layer = animation.getLayerType() == Layer.LayerType.COMPOSITE_LAYER ? compositeLayers.get(animation.getPriority()) : baseLayer;
		layer.animationPlayer.play(next, linkTime);
	}

	@Override
	public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> playing) {
		if (playing != null) {
			List<Layer> layers = getAllLayers();
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (playing.equals(layers.get(i).animationPlayer.getRealAnimation())) return layers.get(i).animationPlayer;
			}
		}
		return baseLayer.animationPlayer;
	}

	@Override
	public void stopPlaying(AssetAccessor<? extends DynamicAnimation> playing) {
		for (Layer layer : getAllLayers()) {
			if (playing.equals(layer.animationPlayer.getRealAnimation())) layer.animationPlayer.stop();
		}
	}

	/** Higher layers override the factors that lower layers set. */
	@Override
	public EntityState getEntityState() {
		Map<EntityState.StateFactor<?>, Object> states = new HashMap<>();
		for (Layer layer : getAllLayers()) collectStates(layer.animationPlayer, entitypatch, states);
		return new EntityState(states);
	}

	@Override
	public void tick() {
		for (Layer layer : getAllLayers()) layer.animationPlayer.tick(entitypatch);
	}
}
