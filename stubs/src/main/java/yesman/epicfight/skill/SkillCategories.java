// Stand-in for Epic Fight 20.x (not shipped): the built-in skill categories.
package yesman.epicfight.skill;

public enum SkillCategories implements SkillCategory {
	BASIC_ATTACK, AIR_ATTACK, DODGE, PASSIVE, WEAPON_PASSIVE, WEAPON_INNATE, GUARD, KNOCKDOWN_WAKEUP, MOVER, IDENTITY;

	public int universalOrdinal() {
		return ordinal();
	}
}
