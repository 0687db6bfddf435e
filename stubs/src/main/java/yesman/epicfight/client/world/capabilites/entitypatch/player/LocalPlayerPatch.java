// Stand-in for Epic Fight 20.x (not shipped): the client player's patch (layered animator, mirrors the server patch).
package yesman.epicfight.client.world.capabilites.entitypatch.player;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.skill.SkillCategory;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class LocalPlayerPatch extends PlayerPatch<LocalPlayer> {
	public LocalPlayerPatch(LocalPlayer original) {
		super(original);
	}

	@Override
	protected PlayerPatch<?> counterpart() {
		return SERVER_SIDE.get(original.m_19879_());
	}

	/** The client's checks passed: the request goes to the server patch, which checks again and executes. */
	@Override
	protected boolean executeSkill(SkillCategory category, LivingEntity target) {
		PlayerPatch<?> server = counterpart();
		// The client patch calls the server patch directly in the same process; Epic Fight sends
		// the skill request to the server as a packet instead.
		return server != null && server.castSkill(category, target);
	}
}
