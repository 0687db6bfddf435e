// Stand-in for Minecraft 1.20.1 (not shipped): a command source's permission check, and word completion.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
	/** hasPermission(level) */
	boolean m_6761_(int level);

	/** suggest(candidates, builder): those that start with the typed text, or continue it after a '_'. */
	static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
		String typed = builder.getRemainingLowerCase();
		for (String c : candidates) {
			String lower = c.toLowerCase(Locale.ROOT);
			for (int i = 0; i >= 0; i = lower.indexOf('_', i) < 0 ? -1 : lower.indexOf('_', i) + 1) {
				if (lower.startsWith(typed, i)) {
					builder.suggest(c);
					break;
				}
			}
		}
		return builder.buildFuture();
	}
}
