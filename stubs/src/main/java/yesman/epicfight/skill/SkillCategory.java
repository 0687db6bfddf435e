// Stand-in for Epic Fight 20.x (not shipped): a skill slot category (extendable by mods).
package yesman.epicfight.skill;

public interface SkillCategory {
	int universalOrdinal();
}
