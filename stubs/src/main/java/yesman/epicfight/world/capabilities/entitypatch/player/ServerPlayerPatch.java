// Stand-in for Epic Fight 20.x (not shipped): the logical-server patch of a player; its plays reach the client patch.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillCategory;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
	public ServerPlayerPatch(ServerPlayer original) {
		super(original);
		SERVER_SIDE.put(original.m_19879_(), this);
	}

	@Override
	protected Animator createAnimator() {
		return new ServerAnimator(this);
	}

	/** The client view's LocalPlayer with this player's id, if the client shows this player. */
	@Override
	protected PlayerPatch<?> counterpart() {
		Minecraft mc = Minecraft.m_91087_();
		if (mc == null || mc.f_91073_ == null) return null;
		return mc.f_91073_.m_6815_(original.m_19879_()) instanceof LocalPlayer local
				? EpicFightCapabilities.getEntityPatch(local, LocalPlayerPatch.class) : null;
	}

	@Override
	protected LivingEntityPatch<?> clientTwin() {
		return counterpart();
	}

	/** An executed attack hurts the target with an Epic Fight damage source of the player's attack damage. */
	@Override
	protected boolean executeSkill(SkillCategory category, LivingEntity target) {
		boolean attack = category == SkillCategories.BASIC_ATTACK || category == SkillCategories.WEAPON_INNATE;
		if (attack && target != null) {
			this.target = target;
			target.m_6469_(new EpicFightDamageSource(original.m_269291_().m_269075_(original)),
					(float) original.m_21133_(Attributes.f_22281_));
		}
		return true;
	}
}
