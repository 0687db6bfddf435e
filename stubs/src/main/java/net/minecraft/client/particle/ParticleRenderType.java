// Stand-in for Minecraft 1.20.1 (not shipped): how a particle batch begins and ends (no GPU state here).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
	ParticleRenderType f_107431_ = named("PARTICLE_SHEET_TRANSLUCENT");
	ParticleRenderType f_107434_ = named("NO_RENDER");

	void m_6505_(BufferBuilder buffer, TextureManager textures);

	void m_6294_(Tesselator tesselator);

	private static ParticleRenderType named(String name) {
		return new ParticleRenderType() {
			// Both hooks do nothing here; Minecraft's render types set render state and begin the
			// buffer, then draw it when the batch ends.
			@Override public void m_6505_(BufferBuilder buffer, TextureManager textures) {}
			@Override public void m_6294_(Tesselator tesselator) {}
			@Override public String toString() { return name; }
		};
	}
}
