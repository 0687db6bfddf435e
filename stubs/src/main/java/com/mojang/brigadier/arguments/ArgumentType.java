// Stand-in for Brigadier (not shipped): parses one space-free word of a command line into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
	/**
	 * Brigadier passes a StringReader.
	 */
	T parse(String word) throws CommandSyntaxException;
}
