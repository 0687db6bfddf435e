// Stand-in for Minecraft 1.20.1 (not shipped): a monospaced font, 6 px per character.
package net.minecraft.client.gui;

public class Font {
	/**
	 * Every character is 6 pixels wide here; the game's font uses each glyph's own width.
	 */
	public int m_92895_(String text) {
		return text.length() * 6;
	}

	public String m_92834_(String text, int maxWidth) {
		return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6)));
	}
}
