// Stand-in for Minecraft 1.20.1 (not shipped): a view frustum that sees every box (nothing is culled here).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
	public boolean m_113029_(AABB box) {
		return true;
	}
}
