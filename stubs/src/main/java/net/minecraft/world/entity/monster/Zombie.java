// Stand-in for Minecraft 1.20.1 (not shipped): a plain target mob with 20 health.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends LivingEntity {
	public Zombie(EntityType<? extends Zombie> type, Level level) {
		super(type, level);
		// Only speed is set; Minecraft's zombie also gets attack damage 3 and armor 2.
		m_21051_(Attributes.f_22279_).m_22100_(0.23);
	}
}
