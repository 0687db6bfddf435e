// Stand-in for Epic Fight 20.x (not shipped): a player's patch: mode, event listeners and the skill-cast entry.
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillCategory;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

public abstract class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
	/** Server player patches by entity id, for the client patch of the same player to reach. */
	protected static final Map<Integer, ServerPlayerPatch> SERVER_SIDE = new HashMap<>();

	protected final PlayerEventListener eventListeners = new PlayerEventListener();
	protected PlayerMode playerMode = PlayerMode.MINING;

	protected PlayerPatch(T original) {
		super(original);
	}

	public PlayerEventListener getEventListener() {
		return eventListeners;
	}

	public PlayerMode getPlayerMode() {
		return playerMode;
	}

	public boolean isEpicFightMode() {
		return playerMode == PlayerMode.EPICFIGHT;
	}

	/** Sets the mode; synchronize also sets it on the same player's patch of the other side. */
	public void toMode(PlayerMode mode, boolean synchronize) {
		playerMode = mode;
		PlayerPatch<?> other = synchronize ? counterpart() : null;
		// The other side's patch is set directly in memory; Epic Fight sends the mode change to
		// the other side as a packet.
		if (other != null) other.playerMode = mode;
	}

	public void toggleMode() {
		toMode(playerMode == PlayerMode.MINING ? PlayerMode.EPICFIGHT : PlayerMode.MINING, true);
	}

	/** The same player's patch on the other logical side, if there is one. */
	protected abstract PlayerPatch<?> counterpart();

	/**
	 * Stand-in entry for an attack or skill key: fires SKILL_CAST_EVENT on this side and, unless a
	 * listener cancels it or the entity state forbids it, executes (a client patch forwards to the server patch,
	 * which fires again; an attack there hurts target, if given). Returns whether the skill executed.
	 */
	public boolean castSkill(SkillCategory category, LivingEntity target) {
		EntityState state = getEntityState();
		boolean executable = category == SkillCategories.BASIC_ATTACK ? state.canBasicAttack() : state.canUseSkill();
		Skill skill = new Skill(category.toString().toLowerCase(Locale.ROOT), category);
		SkillCastEvent event = new SkillCastEvent(this, new SkillContainer(skill), executable);
		if (eventListeners.triggerEvents(PlayerEventListener.EventType.SKILL_CAST_EVENT, event) || !executable) return false;
		return executeSkill(category, target);
	}

	protected abstract boolean executeSkill(SkillCategory category, LivingEntity target);

	public enum PlayerMode {
		MINING, EPICFIGHT
	}
}
