// Stand-in for Epic Fight 20.x (not shipped): built-in weapon colliders.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.collider.Collider;

public final class ColliderPreset {
	/**
	 * This collider has no shape, unlike Epic Fight's spear preset, which is a sized box collider.
	 */
	public static final Collider SPEAR = new Collider();

	private ColliderPreset() {}
}
