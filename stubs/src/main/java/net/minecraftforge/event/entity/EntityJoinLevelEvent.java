// Stand-in for Forge 47 (not shipped): an entity is added to a level; canceling keeps it out.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityJoinLevelEvent extends EntityEvent {
	/**
	 * level is dropped; Forge returns it from getLevel.
	 */
	public EntityJoinLevelEvent(Entity entity, Level level) {
		super(entity);
	}
}
