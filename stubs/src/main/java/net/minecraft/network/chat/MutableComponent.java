// Stand-in for Minecraft 1.20.1 (not shipped): a literal or translatable text.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
	private final String text, key;
	private final Object[] args;

	MutableComponent(String text, String key, Object... args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}

	@Override public String getString() { return text != null ? text : Language.m_128107_().format(key, args); }
	/**
	 * Returns the resolved text; vanilla's toString prints the structure, with contents, siblings
	 * and style.
	 */
	@Override public String toString() { return getString(); }
}
