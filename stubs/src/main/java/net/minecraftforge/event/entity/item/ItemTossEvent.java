// Stand-in for Forge 47 (not shipped): a player drops an item; canceling keeps it.
package net.minecraftforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemTossEvent extends EntityEvent {
	/**
	 * player is dropped; Forge returns it from getPlayer.
	 */
	public ItemTossEvent(ItemEntity entity, Player player) {
		super(entity);
	}

	@Override
	public ItemEntity getEntity() { return (ItemEntity) super.getEntity(); }
}
