// Stand-in for Epic Fight 20.x (not shipped): the built-in skill categories.
package yesman.epicfight.skill;

public enum SkillCategories implements SkillCategory {
	BASIC_ATTACK, DODGE, WEAPON_INNATE, GUARD, MOVER, IDENTITY;

	public int universalOrdinal() {
		return ordinal();
	}
}
