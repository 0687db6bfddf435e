// Stand-in for Epic Fight 20.x (not shipped): the state factors an entity's playing animations set.
package yesman.epicfight.api.animation.types;

import java.util.Map;

/**
 * Only six state factors exist in this stub, and there is no movementLocked() reader; Epic Fight's
 * EntityState defines more factors, such as knockdown and hurt level.
 */
public class EntityState {
	public static final StateFactor<Boolean> TURNING_LOCKED = new StateFactor<>("turning_locked", false);
	public static final StateFactor<Boolean> MOVEMENT_LOCKED = new StateFactor<>("movement_locked", false);
	public static final StateFactor<Boolean> UPDATE_LIVING_MOTION = new StateFactor<>("update_living_motion", true);
	public static final StateFactor<Boolean> INACTION = new StateFactor<>("inaction", false);
	public static final StateFactor<Boolean> CAN_BASIC_ATTACK = new StateFactor<>("can_basic_attack", true);
	public static final StateFactor<Boolean> CAN_SKILL_EXECUTION = new StateFactor<>("can_skill_execution", true);

	private final Map<StateFactor<?>, Object> states;

	public EntityState(Map<StateFactor<?>, Object> states) {
		this.states = states;
	}

	@SuppressWarnings("unchecked")
	public <T> T getState(StateFactor<T> factor) {
		return (T) states.getOrDefault(factor, factor.defaultValue());
	}

	public boolean turningLocked() {
		return getState(TURNING_LOCKED);
	}

	public boolean updateLivingMotion() {
		return getState(UPDATE_LIVING_MOTION);
	}

	public boolean inaction() {
		return getState(INACTION);
	}

	public boolean canBasicAttack() {
		return getState(CAN_BASIC_ATTACK);
	}

	public boolean canUseSkill() {
		return getState(CAN_SKILL_EXECUTION);
	}

	public String toString() {
		return "EntityState" + states;
	}

	public static class StateFactor<T> {
		private final String name;
		private final T defaultValue;

		public StateFactor(String name, T defaultValue) {
			this.name = name;
			this.defaultValue = defaultValue;
		}

		public T defaultValue() {
			return defaultValue;
		}

		public String toString() {
			return name;
		}
	}
}
