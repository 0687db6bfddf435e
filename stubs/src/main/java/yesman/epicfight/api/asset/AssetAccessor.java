// Stand-in for Epic Fight 20.x (not shipped): a named handle to an asset (animation, armature).
package yesman.epicfight.api.asset;

import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<O> {
	O get();

	ResourceLocation registryName();

	default boolean isPresent() {
		return get() != null;
	}

	/** Stand-in helper: a fixed accessor for an already built asset. */
	static <O> AssetAccessor<O> of(ResourceLocation registryName, O value) {
		return new Fixed<>(registryName, value);
	}

	record Fixed<O>(ResourceLocation registryName, O value) implements AssetAccessor<O> {
		public O get() {
			return value;
		}

		public String toString() {
			return registryName.toString();
		}
	}
}
