// Stand-in for Forge 47 (not shipped): colour handler registration (mod bus); the host asks getColor for a tint.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterColorHandlersEvent extends Event implements IModBusEvent {
	public static class Item extends RegisterColorHandlersEvent {
		private final Map<net.minecraft.world.item.Item, ItemColor> colors = new HashMap<>();

		public void register(ItemColor color, ItemLike... items) {
			for (ItemLike item : items) colors.put(item.m_5456_(), color);
		}

		/** The tint of a stack's layer, or -1 (no tint) when no handler is registered for its item. */
		public int getColor(ItemStack stack, int tintIndex) {
			ItemColor color = colors.get(stack.m_41720_());
			return color == null ? -1 : color.m_92671_(stack, tintIndex);
		}
	}
}
