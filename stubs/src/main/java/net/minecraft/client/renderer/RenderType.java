// Stand-in for Minecraft 1.20.1 (not shipped): a named render type with setup/clear state hooks (no GPU state).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
	private static final RenderType SOLID = new RenderType("solid", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {});
	protected final String name;
	private final Runnable setupState, clearState;

	/** Format, mode, buffer size and the two flags only shape GPU uploads, which the stand-in does not do. */
	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
			boolean sortOnUpload, Runnable setupState, Runnable clearState) {
		this.name = name;
		this.setupState = setupState;
		this.clearState = clearState;
	}

	public static RenderType m_110451_() {
		return SOLID;
	}

	public static RenderType m_110473_(ResourceLocation texture) {
		// Each call makes a new instance, so map lookups rely on equals comparing class and name;
		// Minecraft memoizes one instance per texture.
		return new RenderType("entity_translucent[" + texture + "]", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
				256, true, true, () -> {}, () -> {});
	}

	public void m_110185_() {
		setupState.run();
	}

	public void m_110188_() {
		clearState.run();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RenderType t && t.getClass() == getClass() && t.name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
