// Stand-in for Brigadier (not shipped): a command line that could not be parsed or run, with where it failed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
	private final String message, input;
	private final int cursor;

	public CommandSyntaxException(String message) { this(message, null, -1); }

	public CommandSyntaxException(String message, String input, int cursor) {
		super(message, null, true, false);
		this.message = message;
		this.input = input;
		this.cursor = cursor;
	}

	public String getRawMessage() { return message; }

	@Override public String getMessage() {
		String context = getContext();
		return context == null ? message : message + " at position " + cursor + ": " + context;
	}

	public String getContext() {
		if (input == null || cursor < 0) return null;
		int at = Math.min(input.length(), cursor);
		return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
	}
}
