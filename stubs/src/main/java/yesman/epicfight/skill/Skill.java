// Stand-in for Epic Fight 20.x (not shipped): a skill, known by its name and category.
package yesman.epicfight.skill;

public class Skill {
	private final String name;
	private final SkillCategory category;

	public Skill(String name, SkillCategory category) {
		this.name = name;
		this.category = category;
	}

	public SkillCategory getCategory() {
		return category;
	}

	public String toString() {
		return name;
	}
}
