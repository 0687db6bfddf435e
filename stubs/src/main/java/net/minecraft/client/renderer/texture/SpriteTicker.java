// Stand-in for Minecraft 1.20.1 (not shipped): an animated sprite's per-tick upload hook.
package net.minecraft.client.renderer.texture;

public interface SpriteTicker extends AutoCloseable {
	void m_247697_(int atlasX, int atlasY);

	@Override
	void close();
}
