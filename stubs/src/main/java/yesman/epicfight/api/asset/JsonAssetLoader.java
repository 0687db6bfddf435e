// Stand-in for Epic Fight 20.x (not shipped): reads a placeholder clip file {"length": seconds}.
package yesman.epicfight.api.asset;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.types.StaticAnimation;

public class JsonAssetLoader {
	private final JsonObject root;
	private final ResourceLocation location;

	public JsonAssetLoader(JsonObject root, ResourceLocation location) {
		this.root = root;
		this.location = location;
	}

	public AnimationClip loadClipForAnimation(StaticAnimation animation) {
		if (!root.has("length")) throw new IllegalStateException("clip " + location + " has no \"length\"");
		return new AnimationClip(root.get("length").getAsFloat());
	}

	/** Placeholder clips carry no joints, so this reads the same length as loadClipForAnimation. */
	public AnimationClip loadAllJointsClipForAnimation(StaticAnimation animation) {
		return loadClipForAnimation(animation);
	}
}
