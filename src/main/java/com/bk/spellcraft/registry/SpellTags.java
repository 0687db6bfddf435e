/*
 * Declares the staff and seal item tag keys in the bks_spellcraft namespace. Tag data decides
 * which items belong, and SpellCasting checks SEALS for the seal catalyst.
 */
package com.bk.spellcraft.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** The mod's item tags: staves and sacred seals carry spell sockets and act as catalysts. */
public final class SpellTags {
    public static final TagKey<Item> STAVES = ItemTags.create(new ResourceLocation("bks_spellcraft", "staves"));
    public static final TagKey<Item> SEALS = ItemTags.create(new ResourceLocation("bks_spellcraft", "seals"));

    private SpellTags() {}
}
