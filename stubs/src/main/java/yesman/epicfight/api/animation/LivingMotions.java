// Stand-in for Epic Fight 20.x (not shipped): the built-in living motions.
package yesman.epicfight.api.animation;

public enum LivingMotions implements LivingMotion {
	IDLE, WALK, RUN, CHASE
}
