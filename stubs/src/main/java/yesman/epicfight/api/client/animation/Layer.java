// Stand-in for Epic Fight 20.x (not shipped): one layer of the client animator (base or composite by priority).
package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.AnimationPlayer;

public class Layer {
	public final AnimationPlayer animationPlayer = new AnimationPlayer();
	/** Null for the base layer. */
	public final Priority priority;

	public Layer(Priority priority) {
		this.priority = priority;
	}

	/** Off when nothing plays in it any more. */
	public boolean isOff() {
		return animationPlayer.isEnd();
	}

	public String toString() {
		return (priority == null ? "base" : priority.name()) + ": " + animationPlayer;
	}

	public enum Priority {
		LOWEST, LOW, MIDDLE, HIGH, HIGHEST
	}

	public enum LayerType {
		BASE_LAYER, COMPOSITE_LAYER
	}
}
