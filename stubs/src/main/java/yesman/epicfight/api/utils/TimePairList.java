// Stand-in for Epic Fight 20.x (not shipped): a list of [start, end) time windows.
package yesman.epicfight.api.utils;

public class TimePairList {
	private final float[] times;

	private TimePairList(float[] times) {
		this.times = times.clone();
	}

	/** Pairs of start and end times: {s1, e1, s2, e2, ...}. */
	public static TimePairList create(float... times) {
		if (times.length % 2 != 0) throw new IllegalArgumentException("time pairs need an even count");
		return new TimePairList(times);
	}

	public boolean isTimeInPairs(float time) {
		for (int i = 0; i < times.length; i += 2) {
			if (time >= times[i] && time < times[i + 1]) return true;
		}
		return false;
	}
}
