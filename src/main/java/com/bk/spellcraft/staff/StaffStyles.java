/*
 * A single staff style that allows the off hand and numbers itself right after Epic Fight's
 * built-in styles, taking the first free universal ordinal.
 */
package com.bk.spellcraft.staff;

import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.Style;

/** The plain staff style: a one-handed spear moveset that leaves the off hand usable. */
public enum StaffStyles implements Style {
    STAFF;

    @Override
    public boolean canUseOffhand() {
        return true;
    }

    /** Numbered after Epic Fight's own styles. */
    @Override
    public int universalOrdinal() {
        return CapabilityItem.Styles.values().length + ordinal();
    }
}
