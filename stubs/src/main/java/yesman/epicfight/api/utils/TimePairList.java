// Stand-in for Epic Fight 20.x (not shipped): a list of [start, end) time windows; the pairs are checked and not kept
// (nothing here asks whether a time falls in them).
package yesman.epicfight.api.utils;

public class TimePairList {
	private TimePairList() {}

	/** Pairs of start and end times: {s1, e1, s2, e2, ...}. */
	public static TimePairList create(float... times) {
		if (times.length % 2 != 0) throw new IllegalArgumentException("time pairs need an even count");
		return new TimePairList();
	}
}
