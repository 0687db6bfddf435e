// Stand-in for Epic Fight 20.x (not shipped): animation registry, accessors, builders and clip loading.
package yesman.epicfight.api.animation;

import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.IModBusEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.asset.JsonAssetLoader;

/**
 * Builders handed out by the registry event add lazy accessors to byName, numbered from 1 in
 * registration order. registerAnimations posts that event, then calls get on each accessor, which
 * builds the animation through its factory and calls loadAnimation. An accessor made after
 * registerAnimations is still built on its first get.
 */
public class AnimationManager {
	private static final Logger LOGGER = LoggerFactory.getLogger("epicfight");
	private static final AnimationManager INSTANCE = new AnimationManager();
	private final Map<ResourceLocation, AnimationAccessor<?>> byName = new LinkedHashMap<>();

	public static AnimationManager getInstance() {
		return INSTANCE;
	}

	/** Stand-in entry for the host: posts the registry event on the mod bus, then builds and loads every animation. */
	public void registerAnimations(IEventBus modBus) {
		modBus.post(new AnimationRegistryEvent());
		for (AnimationAccessor<?> accessor : byName.values().toArray(AnimationAccessor[]::new)) accessor.get();
	}

	/** Reads /assets/<ns>/animmodels/animations/<path>.json from the class path; null (with a warning) when absent. */
	public AnimationClip loadAnimationClip(StaticAnimation animation,
			BiFunction<JsonAssetLoader, StaticAnimation, AnimationClip> clipLoader) {
		ResourceLocation location = animation.getLocation();
		String file = "/assets/" + location.m_135827_() + "/animmodels/animations/" + location.m_135815_() + ".json";
		try (InputStream in = AnimationManager.class.getResourceAsStream(file)) {
			if (in == null) {
				LOGGER.warn("Animation clip {} of {} is missing; its length is 0", file, animation);
				return null;
			}
			var root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			return clipLoader.apply(new JsonAssetLoader(root, location), animation);
		} catch (Exception e) {
			LOGGER.warn("Animation clip {} of {} failed to load: {}", file, animation, e.toString());
			return null;
		}
	}

	public interface AnimationAccessor<A extends DynamicAnimation> extends AssetAccessor<A> {
		int id();
	}

	/** Builds its animation on the first get() (or when the host registers animations) and loads its clip. */
	private static final class Accessor<A extends StaticAnimation> implements AnimationAccessor<A> {
		private final ResourceLocation registryName;
		private final int id;
		private final Function<AnimationAccessor<A>, A> factory;
		private A animation;

		Accessor(ResourceLocation registryName, int id, Function<AnimationAccessor<A>, A> factory) {
			this.registryName = registryName;
			this.id = id;
			this.factory = factory;
		}

		public synchronized A get() {
			if (animation == null) {
				animation = factory.apply(this);
				animation.loadAnimation();
			}
			return animation;
		}

		public ResourceLocation registryName() {
			return registryName;
		}

		public int id() {
			return id;
		}

		public String toString() {
			return registryName.toString();
		}
	}

	public static class AnimationBuilder {
		private final String namespace;

		public AnimationBuilder(String namespace) {
			this.namespace = namespace;
		}

		public <T extends StaticAnimation> AnimationAccessor<T> nextAccessor(String path, Function<AnimationAccessor<T>, T> factory) {
			var manager = getInstance();
			var accessor = new Accessor<>(new ResourceLocation(namespace, path), manager.byName.size() + 1, factory);
			manager.byName.put(accessor.registryName(), accessor);
			return accessor;
		}
	}

	public static class AnimationRegistryEvent extends Event implements IModBusEvent {
		public void newBuilder(String modid, Consumer<AnimationBuilder> builder) {
			builder.accept(new AnimationBuilder(modid));
		}
	}
}
