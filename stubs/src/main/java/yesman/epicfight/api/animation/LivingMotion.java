// Stand-in for Epic Fight 20.x (not shipped): a kind of locomotion an entity animates.
package yesman.epicfight.api.animation;

public interface LivingMotion {
	default boolean isSame(LivingMotion other) {
		return this == other;
	}
}
