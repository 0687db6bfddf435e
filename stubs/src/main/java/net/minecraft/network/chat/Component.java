// Stand-in for Minecraft 1.20.1 (not shipped): chat text; getString() resolves translations through Language.
package net.minecraft.network.chat;

public interface Component {
	String getString();

	/** literal */
	static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); }
	/** translatable */
	static MutableComponent m_237115_(String key) { return new MutableComponent(null, key); }
	/** translatable with arguments */
	static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
	/** empty */
	static MutableComponent m_237119_() { return m_237113_(""); }
}
