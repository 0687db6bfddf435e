// Stand-in for Minecraft 1.20.1 (not shipped): the item of an empty stack (minecraft:air).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
	public static final Item f_41852_ = BuiltInRegistries.f_257033_.register(new ResourceLocation("air"), new Item(new Item.Properties()));
}
