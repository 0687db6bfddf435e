/*
 * Maps a book stack to its spell. A bound book item answers from its own spellId, and an unbound
 * one from a string tag on the stack. of writes that tag only when the item is not a bound book.
 */
package com.bk.spellcraft.item;

import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.Spells;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A spell book. A per-spell book item is bound to its spell id; the unbound {@code spell_book}
 * carries the spell id in the stack's NBT instead.
 */
public class SpellBookItem extends Item {
    /**
     * The NBT key holding the spell id on an unbound book.
     */
    public static final String SPELL_TAG = "Spell";

    /** The bound spell id, or null for the unbound book. */
    private final String spellId;

    public SpellBookItem(Item.Properties properties) { this(properties, null); }

    public SpellBookItem(Item.Properties properties, String spellId) {
        super(properties);
        this.spellId = spellId;
    }

    /** A book of the given item holding the spell; only an unbound book needs the NBT. */
    public static ItemStack of(Spell spell, Item item) {
        ItemStack stack = new ItemStack(item);
        // An item that is not a SpellBookItem also gets the tag. A bound book gets none, because
        // its spell comes from the item.
        if (!(item instanceof SpellBookItem book) || book.spellId == null) stack.m_41784_().m_128359_(SPELL_TAG, spell.id());
        return stack;
    }

    /** The spell a book holds, or null when it is no book or its id names no registered spell. */
    public static Spell spellOf(ItemStack stack) {
        if (!(stack.m_41720_() instanceof SpellBookItem book)) return null;
        // A bound book ignores any tag on the stack.
        if (book.spellId != null) return Spells.byId(book.spellId);
        // A stack without a tag gives null.
        return stack.m_41782_() ? Spells.byId(stack.m_41783_().m_128461_(SPELL_TAG)) : null;
    }
}
