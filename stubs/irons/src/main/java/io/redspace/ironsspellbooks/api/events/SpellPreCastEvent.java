// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): a cast about to start; cancelling it vetoes the cast.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class SpellPreCastEvent extends PlayerEvent {
	private final String spellId;

	/**
	 * spellLevel is dropped in this stub; Iron's event keeps it and returns it from getSpellLevel.
	 */
	public SpellPreCastEvent(Player player, String spellId, int spellLevel) {
		super(player);
		this.spellId = spellId;
	}

	public String getSpellId() { return spellId; }
}
