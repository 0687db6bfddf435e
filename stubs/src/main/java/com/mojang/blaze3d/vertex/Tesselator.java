// Stand-in for Minecraft 1.20.1 (not shipped): the shared buffer; end() records one draw line.
package com.mojang.blaze3d.vertex;

import standin.Record;

public class Tesselator {
	private static final Tesselator INSTANCE = new Tesselator();
	private final BufferBuilder builder = new BufferBuilder(2097152);

	public static Tesselator m_85913_() {
		return INSTANCE;
	}

	public BufferBuilder m_85915_() {
		return builder;
	}

	public void m_85914_() {
		if (builder.vertices > 0) Record.add("draw", "tesselator " + builder.vertices + " vertices");
		builder.vertices = 0;
	}
}
