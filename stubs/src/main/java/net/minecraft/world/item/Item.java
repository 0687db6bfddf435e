// Stand-in for Minecraft 1.20.1 (not shipped): an item type; its id comes from BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
	/**
	 * Ignores the properties, which Minecraft reads for stack size and durability.
	 */
	public Item(Properties properties) {}

	@Override
	public Item m_5456_() { return this; }
	public ItemStack m_7968_() { return new ItemStack(this); }

	@Override
	public String toString() { return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this)); }

	public static class Properties {}
}
