// Stand-in for Minecraft 1.20.1 (not shipped): a model quad as four corner positions and its face.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
	private final float[] positions;
	private final Direction direction;

	public BakedQuad(float[] positions, Direction direction) {
		this.positions = positions;
		this.direction = direction;
	}

	/** x,y,z of the four corners. */
	public float[] positions() {
		return positions;
	}

	public Direction m_111306_() {
		return direction;
	}
}
