// Stand-in for Brigadier (not shipped): one completion text.
package com.mojang.brigadier.suggestion;

public class Suggestion {
	private final String text;

	public Suggestion(String text) { this.text = text; }

	public String getText() { return text; }
	@Override public String toString() { return text; }
}
