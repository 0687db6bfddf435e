// Stand-in for Brigadier (not shipped): a command tree that parses, runs and completes space-separated command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
	private final CommandNode<S> root = new CommandNode<>("", null, null, null, s -> true);

	/** Adds the literal tree under the root, merging it with a same-named one already there. */
	public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
		CommandNode<S> node = command.build();
		root.addChild(node);
		return root.getChild(node.getName());
	}

	public ParseResults<S> parse(String command, S source) {
		Map<String, Object> args = new LinkedHashMap<>();
		CommandNode<S> node = root;
		CommandSyntaxException error = null;
		for (int cursor = 0; cursor < command.length(); ) {
			// Cuts words at spaces with no quoting, where Brigadier lets each argument type read
			// from a StringReader.
			int end = command.indexOf(' ', cursor) < 0 ? command.length() : command.indexOf(' ', cursor);
			String word = command.substring(cursor, end);
			CommandNode<S> next = null;
			CommandSyntaxException argError = null;
			for (CommandNode<S> child : node.getChildren())
				if (child.isLiteral() && child.getName().equals(word) && child.canUse(source)) next = child;
			for (CommandNode<S> child : node.getChildren()) {
				if (next != null || child.isLiteral() || !child.canUse(source)) continue;
				try {
					args.put(child.getName(), child.getType().parse(word));
					next = child;
				} catch (CommandSyntaxException e) {
					if (argError == null) argError = new CommandSyntaxException(e.getRawMessage(), command, cursor);
				}
			}
			if (next == null) {
				error = argError != null ? argError
						: new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", command, cursor);
				break;
			}
			node = next;
			cursor = Math.min(command.length(), end + 1);
		}
		return new ParseResults<>(new CommandContext<>(source, command, args, node.getCommand()), node, error);
	}

	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		if (parse.error != null) throw parse.error;
		CommandContext<S> context = parse.context;
		if (context.getCommand() == null) throw new CommandSyntaxException("Unknown command", context.getInput(), context.getInput().length());
		return context.getCommand().run(context);
	}

	public int execute(String command, S source) throws CommandSyntaxException { return execute(parse(command, source)); }

	/** Completions for the last (partial) word of the parsed line. */
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		String input = parse.context.getInput();
		int start = input.lastIndexOf(' ') + 1;
		ParseResults<S> head = parse(input.substring(0, Math.max(0, start - 1)), parse.context.getSource());
		TreeSet<String> texts = new TreeSet<>();
		if (head.error == null) {
			for (CommandNode<S> child : head.node.getChildren()) {
				if (!child.canUse(head.context.getSource())) continue;
				try {
					child.listSuggestions(head.context, new SuggestionsBuilder(input, start)).join().getList().forEach(s -> texts.add(s.getText()));
				} catch (CommandSyntaxException ignored) {
					// an argument that cannot suggest offers nothing
				}
			}
		}
		SuggestionsBuilder all = new SuggestionsBuilder(input, start);
		texts.forEach(all::suggest);
		return all.buildFuture();
	}
}
