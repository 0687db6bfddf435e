package com.bk.spellcraft.client;

import com.google.common.collect.MapMaker;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

/**
 * Caches copied span lists per sprite; sprites are held weakly.
 */
public final class CarianModelSpanCache {
	/**
	 * Weak keys compare by identity and drop an entry once its sprite is unreachable.
	 */
	private final ConcurrentMap<Object, List<?>> outlines = new MapMaker().weakKeys().makeMap();

	/** Whether a model location belongs to the Carian blade models. */
	public static boolean targets(String namespace, String path) {
		// The namespace literal must stay equal to SpellCraftMod.MOD_ID.
		return "bks_spellcraft".equals(namespace) && path.startsWith("item/carian/");
	}

	public List<?> get(Object sprite) {
		return outlines.get(sprite);
	}

	/** Stores a copy of the spans unless the sprite already has some, and returns the stored list. */
	public List<?> remember(Object sprite, List<?> spans) {
		// Copied before insertion so later edits by the caller never reach the cache. Under a race
		// the first stored list wins.
		List<?> snapshot = List.copyOf(spans);
		List<?> existing = outlines.putIfAbsent(sprite, snapshot);
		return existing == null ? snapshot : existing;
	}
}
