// Stand-in for Brigadier (not shipped): one node of the command tree (a literal when it has no argument type).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class CommandNode<S> {
	private final String name;
	private final ArgumentType<?> type;
	private final SuggestionProvider<S> suggestions;
	private final Predicate<S> requirement;
	private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
	private Command<S> command;

	public CommandNode(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions, Command<S> command, Predicate<S> requirement) {
		this.name = name;
		this.type = type;
		this.suggestions = suggestions;
		this.command = command;
		this.requirement = requirement;
	}

	public String getName() { return name; }
	public ArgumentType<?> getType() { return type; }
	public boolean isLiteral() { return type == null; }
	public Command<S> getCommand() { return command; }
	public boolean canUse(S source) { return requirement.test(source); }
	public Collection<CommandNode<S>> getChildren() { return children.values(); }
	public CommandNode<S> getChild(String name) { return children.get(name); }

	/** Adds a child; a same-named child is merged (command taken if given, grandchildren merged). */
	public void addChild(CommandNode<S> node) {
		CommandNode<S> existing = children.get(node.name);
		if (existing == null) {
			children.put(node.name, node);
			return;
		}
		if (node.command != null) existing.command = node.command;
		node.children.values().forEach(existing::addChild);
	}

	public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
		// Without a custom provider, an argument node suggests nothing here; Brigadier's argument
		// node instead falls back to the argument type's own listSuggestions.
		if (type != null) return suggestions == null ? builder.buildFuture() : suggestions.getSuggestions(context, builder);
		if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) builder.suggest(name);
		return builder.buildFuture();
	}
}
