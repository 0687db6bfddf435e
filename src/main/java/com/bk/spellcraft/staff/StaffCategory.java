/*
 * A single Epic Fight weapon category constant for staves, numbered by its own ordinal, so it is
 * 0.
 */
package com.bk.spellcraft.staff;

import yesman.epicfight.world.capabilities.item.CapabilityItem;

/** The Epic Fight weapon category of staves and seals. */
public enum StaffCategory implements CapabilityItem.WeaponCategory {
    STAFF;

    @Override
    public int universalOrdinal() {
        return ordinal();
    }
}
