// Stand-in for Forge 47 (not shipped): the items a dead entity drops; listeners may edit the list.
package net.minecraftforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingDropsEvent extends LivingEvent {
	private final Collection<ItemEntity> drops;

	/**
	 * source is dropped; Forge returns it from getSource.
	 */
	public LivingDropsEvent(LivingEntity entity, DamageSource source, Collection<ItemEntity> drops) {
		super(entity);
		this.drops = drops;
	}

	public Collection<ItemEntity> getDrops() { return drops; }
}
