// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): ticks each player's cast on the server:
// mana regenerates (0.25 a tick, up to max_mana), the remaining duration counts down, and the spell goes off when it runs out (a held cast every 10 ticks).
// It carries bks_spellcraft's MagicManagerMixin (mixins cannot apply here): bks_spellcraft$animationClock gates the tick.
package io.redspace.ironsspellbooks.capabilities.magic;

import com.bk.spellcraft.compat.irons.IronCastingAnimations;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.registries.AttributeRegistry;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "irons_spellbooks")
public class MagicManager {
	public static final int CONTINUOUS_CAST_TICK_INTERVAL = 10;
	private static final MagicManager INSTANCE = new MagicManager();

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.START) INSTANCE.tick(event.getServer().m_129783_());
	}

	public void tick(Level level) {
		for (Player player : List.copyOf(level.m_6907_())) {
			MagicData data = MagicData.getPlayerMagicData(player);
			float max = (float) player.m_21133_(AttributeRegistry.MAX_MANA);
			data.setMana(Math.min(max, data.getMana() + 0.25F));
			if (!bks_spellcraft$animationClock(data, player)) continue;
			AbstractSpell spell = SpellRegistry.getSpell(data.getCastingSpellId());
			data.handleCastDuration();
			int left = data.getCastDurationRemaining(), spellLevel = data.getCastingSpellLevel();
			if (spell.getCastType() == CastType.CONTINUOUS ? left >= 0 && left % CONTINUOUS_CAST_TICK_INTERVAL == 0 : left <= 0)
				spell.castSpell(level, spellLevel, player, data);
			if (left <= 0) spell.onServerCastComplete(level, spellLevel, player, data, false);
		}
	}

	/** The mixin's redirect of Iron's isCasting() check: the cast ticks only when the clip clock allows it. */
	private static boolean bks_spellcraft$animationClock(Object data, Player player) {
		return IronCastingAnimations.allowNativeTick(data, player);
	}
}
