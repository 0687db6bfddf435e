// Stand-in for Epic Fight 20.x (not shipped): time windows of state factors an animation sets.
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import yesman.epicfight.api.animation.types.EntityState.StateFactor;

public class StateSpectrum {
	private StateSpectrum() {}

	/** Windows [start, end); where windows overlap, the one added later wins. */
	public static class Blueprint {
		private record Window(float start, float end, Map<StateFactor<?>, Object> states) {}

		private final List<Window> windows = new ArrayList<>();
		private Window current;

		public Blueprint newTimePair(float start, float end) {
			current = new Window(start, end, new LinkedHashMap<>());
			windows.add(current);
			return this;
		}

		public <T> Blueprint addState(StateFactor<T> factor, T value) {
			current.states.put(factor, value);
			return this;
		}

		public Blueprint removeState(StateFactor<?> factor) {
			windows.forEach(window -> window.states.remove(factor));
			return this;
		}

		public Blueprint clear() {
			windows.clear();
			current = null;
			return this;
		}

		public Map<StateFactor<?>, Object> statesAt(float time) {
			Map<StateFactor<?>, Object> states = new HashMap<>();
			for (Window window : windows) {
				if (time >= window.start && time < window.end) states.putAll(window.states);
			}
			return states;
		}
	}
}
