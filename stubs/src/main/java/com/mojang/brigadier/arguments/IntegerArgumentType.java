// Stand-in for Brigadier (not shipped): an integer argument within [min, max].
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
	private final int min, max;

	private IntegerArgumentType(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
	public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

	@Override public Integer parse(String word) throws CommandSyntaxException {
		int value;
		try {
			// Takes the whole word, so 12a fails here; Brigadier reads 12, then fails on trailing
			// data.
			value = Integer.parseInt(word);
		} catch (NumberFormatException e) {
			throw new CommandSyntaxException(word.isEmpty() ? "Expected integer" : "Invalid integer '" + word + "'");
		}
		if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
		if (value > max) throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value);
		return value;
	}
}
