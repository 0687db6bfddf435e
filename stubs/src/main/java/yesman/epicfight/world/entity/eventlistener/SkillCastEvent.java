// Stand-in for Epic Fight 20.x (not shipped): fired before a skill (or basic attack) executes; cancel to refuse it.
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillCastEvent extends PlayerEvent<PlayerPatch<?>> {
	private final SkillContainer skillContainer;
	private final boolean executable;

	public SkillCastEvent(PlayerPatch<?> playerpatch, SkillContainer skillContainer, boolean executable) {
		super(playerpatch);
		this.skillContainer = skillContainer;
		this.executable = executable;
	}

	public SkillContainer getSkillContainer() {
		return skillContainer;
	}

	/** Whether the skill could run by the entity's state, before any listener cancels it. */
	public boolean isExecutable() {
		return executable;
	}
}
