/*
 * Registers a JEI plugin with uid bks_spellcraft:spell_books that tells Spell Book stacks apart by
 * their bound spell and lists one extra book for each spell whose id is not "weapon_art".
 */
package com.bk.spellcraft.compat.jei;

import com.bk.spellcraft.item.SpellBookItem;
import com.bk.spellcraft.registry.SpellItems;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.Spells;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.resources.ResourceLocation;

/**
 * Gives JEI one subtype per bound Spell Book, keyed by its spell id, and lists one
 * book for every spell except the weapon art.
 */
@JeiPlugin
public final class SpellBookJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("bks_spellcraft", "spell_books");
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Books with no bound spell all return "", so JEI treats them as a single subtype.
        registration.registerSubtypeInterpreter(SpellItems.SPELL_BOOK.get(), (stack, context) -> {
            Spell spell = SpellBookItem.spellOf(stack);
            return spell == null ? "" : spell.id();
        });
    }

    @Override
    public void registerExtraIngredients(IExtraIngredientRegistration registration) {
        // Books follow the order of Spells.all(); SpellItems.book builds the stack for each
        // remaining spell.
        registration.addExtraItemStacks(Spells.all().stream()
                .filter(spell -> !spell.id().equals("weapon_art"))
                .map(SpellItems::book)
                .toList());
    }
}
