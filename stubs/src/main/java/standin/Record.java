// Stand-in host (not shipped): what a screen, a sound engine, a particle engine or a chat window
// would show is kept here as text lines, for the example console and the tests to read.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared, synchronized list of kind-prefixed lines, emptied by each drain.
 */
public final class Record {
	private static final List<String> LINES = new ArrayList<>();

	private Record() {}

	/** kind is one of: chat, actionbar, sound, particle, spawn, remove, anim, draw, hud, screen, player, tab, log. */
	public static synchronized void add(String kind, String text) {
		LINES.add(kind + ": " + text);
	}

	/** Returns every line recorded since the last drain, and forgets them. */
	public static synchronized List<String> drain() {
		List<String> out = new ArrayList<>(LINES);
		LINES.clear();
		return out;
	}
}
