// Stand-in for Minecraft 1.20.1 (not shipped): a vertex buffer that only counts finished vertices.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
	/** Vertices ended since the last draw. */
	public int vertices;

	public BufferBuilder(int capacity) {}

	/**
	 * Drops each value, where Minecraft's BufferBuilder writes it into its buffer.
	 */
	@Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
	@Override public VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }
	@Override public VertexConsumer m_7421_(float u, float v) { return this; }
	@Override public VertexConsumer m_86008_(int overlay) { return this; }
	@Override public VertexConsumer m_85969_(int light) { return this; }
	@Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
	@Override public void m_5752_() { vertices++; }
}
