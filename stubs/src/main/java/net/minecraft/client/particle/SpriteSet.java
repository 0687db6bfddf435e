// Stand-in for Minecraft 1.20.1 (not shipped): the sprites of a particle type (no textures are loaded here).
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Each call gives a new whole-sheet sprite; Minecraft's sets pick among loaded sprites.
 */
public interface SpriteSet {
	/** The sprite for an age within a lifetime. */
	default TextureAtlasSprite m_5819_(int age, int lifetime) { return new TextureAtlasSprite(); }
}
