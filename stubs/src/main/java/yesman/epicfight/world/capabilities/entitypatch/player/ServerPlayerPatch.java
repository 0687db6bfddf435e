// Stand-in for Epic Fight 20.x (not shipped): the logical-server patch of a player; its plays reach the client patch.
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import standin.Record;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.data.reloader.ItemCapabilityReloadListener;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillCategory;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.Style;
import yesman.epicfight.world.capabilities.item.WeaponCapability;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
	/** What holding() last gave. */
	private String holding = "";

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
		// The client's world is read directly from the same process; Epic Fight reaches the
		// client's patch through packets instead.
		return mc.f_91073_.m_6815_(original.m_19879_()) instanceof LocalPlayer local
				? EpicFightCapabilities.getEntityPatch(local, LocalPlayerPatch.class) : null;
	}

	@Override
	protected LivingEntityPatch<?> clientTwin() {
		return counterpart();
	}

	/** Also Epic Fight's held-item update: a change in the held weapon, its style or the off-hand rule is logged. */
	@Override
	public void tick() {
		super.tick();
		String now = holding();
		if (!now.equals(holding)) Record.add("log", "epicfight: " + label() + (now.isEmpty() ? " holds no weapon" : now));
		holding = now;
	}

	/** The main hand's weapon category and style, and whether the off-hand item is out of use (the style needs the off hand, or it may not be placed there). */
	private String holding() {
		CapabilityItem main = ItemCapabilityReloadListener.get(original.m_21205_()), off = ItemCapabilityReloadListener.get(original.m_21206_());
		Style style = main instanceof WeaponCapability weapon ? weapon.getStyle(this) : CapabilityItem.Styles.COMMON;
		boolean offUnused = !original.m_21206_().m_41619_()
				&& (!style.canUseOffhand() || off instanceof WeaponCapability weapon && !weapon.canBePlacedOffhand());
		return ((main == null ? "" : " holds a " + main.getWeaponCategory() + " weapon, style " + style)
				+ (offUnused ? ", off hand " + original.m_21206_().m_41720_() + " unused" : "")).toLowerCase(Locale.ROOT);
	}

	/** An executed attack hurts the target with an Epic Fight damage source of the player's attack damage. */
	@Override
	protected boolean executeSkill(SkillCategory category, LivingEntity target) {
		boolean attack = category == SkillCategories.BASIC_ATTACK || category == SkillCategories.WEAPON_INNATE;
		if (attack && target != null) {
			this.target = target;
			// Damage lands at once on the given target; in Epic Fight, an attack hurts what the
			// animation's collider hits during its active window.
			target.m_6469_(new EpicFightDamageSource(original.m_269291_().m_269075_(original)),
					(float) original.m_21133_(Attributes.f_22281_));
		}
		return true;
	}
}
