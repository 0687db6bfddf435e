// Stand-in for Minecraft 1.20.1 (not shipped): an unbaked model; only its name (the model location) is kept.
package net.minecraft.client.renderer.block.model;

public class BlockModel {
	public String f_111416_ = "";
}
