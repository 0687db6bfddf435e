// Stand-in for Minecraft 1.20.1 (not shipped): a block's collision shape, reduced to empty or not.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
	private final boolean empty;

	VoxelShape(boolean empty) { this.empty = empty; }

	public boolean m_83281_() { return empty; }
}
