// Stand-in for Minecraft 1.20.1 (not shipped): a model quad as four corner positions.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
	private final float[] positions;

	/**
	 * Holds positions only; Minecraft's quads pack full vertex data with tint index, face and
	 * sprite.
	 */
	public BakedQuad(float[] positions) {
		this.positions = positions;
	}

	/** x,y,z of the four corners. */
	public float[] positions() {
		return positions;
	}
}
