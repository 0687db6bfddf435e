// Stand-in for Epic Fight 20.x (not shipped): typed keys of animation properties.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.utils.TimePairList;

public class AnimationProperty<T> {
	private final String name;

	public AnimationProperty(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public static class StaticAnimationProperty<T> extends AnimationProperty<T> {
		public StaticAnimationProperty(String name) {
			super(name);
		}
	}

	public static class ActionAnimationProperty<T> extends StaticAnimationProperty<T> {
		/** Windows in which the animation may move its entity. */
		public static final ActionAnimationProperty<TimePairList> MOVE_TIME = new ActionAnimationProperty<>("move_time");

		public ActionAnimationProperty(String name) {
			super(name);
		}
	}
}
