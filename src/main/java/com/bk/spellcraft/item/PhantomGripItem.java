/*
 * Adds no behaviour to Item; the class only gives the phantom off-hand items a type of their own.
 */
package com.bk.spellcraft.item;

import net.minecraft.world.item.Item;

/**
 * The phantom off-hand items ({@code phantom_grip}, {@code conjured_blade}); PhantomGrip places and
 * guards them.
 */
public class PhantomGripItem extends Item {
    public PhantomGripItem(Item.Properties properties) { super(properties); }
}
