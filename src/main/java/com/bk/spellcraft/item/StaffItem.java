/*
 * A casting tool item that records whether it is a seal and which spell ids it accepts.
 */
package com.bk.spellcraft.item;

import com.bk.spellcraft.spell.Spell;

import java.util.Set;

import net.minecraft.world.item.Item;

/** A staff or sacred seal: a socketed casting tool, optionally limited to some spells. */
public class StaffItem extends Item {
    private final boolean seal;
    /** Spell ids the sockets accept; null accepts every spell. */
    private final Set<String> spells;

    public StaffItem(Item.Properties properties, boolean seal, Set<String> spells) {
        super(properties);
        this.seal = seal;
        this.spells = spells;
    }

    public boolean isSeal() { return seal; }

    /**
     * The set is kept as passed, so null allows every spell and an empty set allows none.
     */
    public boolean allows(Spell spell) { return spells == null || spells.contains(spell.id()); }
}
