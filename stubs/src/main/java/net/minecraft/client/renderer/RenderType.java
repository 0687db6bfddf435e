// Stand-in for Minecraft 1.20.1 (not shipped): a named render type with setup/clear state hooks (no GPU state).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
	private static final RenderType SOLID = new RenderType("solid", () -> {}, () -> {});
	protected final String name;
	private final Runnable setupState, clearState;

	protected RenderType(String name, Runnable setupState, Runnable clearState) {
		this.name = name;
		this.setupState = setupState;
		this.clearState = clearState;
	}

	public static RenderType m_110451_() {
		return SOLID;
	}

	public static RenderType m_110473_(ResourceLocation texture) {
		return new RenderType("entity_translucent[" + texture + "]", () -> {}, () -> {});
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
