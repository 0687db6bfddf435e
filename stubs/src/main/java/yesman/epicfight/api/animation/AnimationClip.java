// Stand-in for Epic Fight 20.x (not shipped): a clip of a placeholder file, only its length.
package yesman.epicfight.api.animation;

/**
 * Holds only a length, set once.
 */
public class AnimationClip {
	private final float clipTime;

	public AnimationClip(float clipTime) {
		this.clipTime = clipTime;
	}

	public float getClipTime() {
		return clipTime;
	}

	/** A placeholder clip has no keyframes to bake. */
	public void bakeKeyframes() {
	}
}
