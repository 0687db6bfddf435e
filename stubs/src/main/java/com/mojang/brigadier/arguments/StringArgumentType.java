// Stand-in for Brigadier (not shipped): a single unquoted word argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Rejects a word containing any other character, where Brigadier stops reading at that character.
 */
public class StringArgumentType implements ArgumentType<String> {
	private StringArgumentType() {}

	public static StringArgumentType word() { return new StringArgumentType(); }
	public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

	@Override public String parse(String word) throws CommandSyntaxException {
		if (!word.matches("[0-9A-Za-z_.+-]*")) throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
		return word;
	}
}
