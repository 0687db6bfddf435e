// Stand-in for Brigadier (not shipped): a parsed command line: the node reached, its context, or the parse error.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
	final CommandContext<S> context;
	final CommandNode<S> node;
	/**
	 * One error, where Brigadier's keeps an exception per node.
	 */
	final CommandSyntaxException error;

	ParseResults(CommandContext<S> context, CommandNode<S> node, CommandSyntaxException error) {
		this.context = context;
		this.node = node;
		this.error = error;
	}
}
