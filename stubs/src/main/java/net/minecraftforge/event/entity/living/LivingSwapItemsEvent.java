// Stand-in for Forge 47 (not shipped): a living entity swaps items between hands.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraft.world.item.ItemStack;

public class LivingSwapItemsEvent extends LivingEvent {
	public LivingSwapItemsEvent(LivingEntity entity) { super(entity); }

	/** Posted before the swap; the host puts the (possibly changed) stacks into the hands unless canceled. */
	@Cancelable
	public static class Hands extends LivingSwapItemsEvent {
		private ItemStack toMainHand;
		/**
		 * Final with no setter here, unlike Forge, which also lets listeners set the off-hand
		 * stack.
		 */
		private final ItemStack toOffHand;

		public Hands(LivingEntity entity) {
			super(entity);
			toMainHand = entity.m_21206_();
			toOffHand = entity.m_21205_();
		}

		public ItemStack getItemSwappedToMainHand() { return toMainHand; }

		public ItemStack getItemSwappedToOffHand() { return toOffHand; }

		public void setItemSwappedToMainHand(ItemStack stack) { toMainHand = stack; }
	}
}
