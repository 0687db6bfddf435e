// Stand-in for Epic Fight 20.x (not shipped): a player's slot holding one skill.
package yesman.epicfight.skill;

public class SkillContainer {
	private final Skill skill;

	public SkillContainer(Skill skill) {
		this.skill = skill;
	}

	public Skill getSkill() {
		return skill;
	}
}
