// Stand-in for Minecraft 1.20.1 (not shipped): textures are not loaded here; only passed to render types.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
