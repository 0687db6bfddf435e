// Stand-in for Minecraft 1.20.1 (not shipped): a sprite's UV bounds on its atlas (the whole sheet here).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
	private final SpriteContents contents = new SpriteContents(new ResourceLocation("missingno"));

	public SpriteContents m_245424_() { return contents; }
	public float m_118409_() { return 0F; }
	public float m_118410_() { return 1F; }
	public float m_118411_() { return 0F; }
	public float m_118412_() { return 1F; }
}
