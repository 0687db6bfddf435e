/*
 * Reports from Forge's mod list whether the er_animations mod is loaded, checked on each call.
 */
package com.bk.spellcraft.compat;

import net.minecraftforge.fml.ModList;

/** Whether the Armaments mod is loaded (the same mod id that {@code SpellStatus} checks). */
public final class ArmamentsLink {
    private ArmamentsLink() {}

    public static boolean present() {
        return ModList.get().isLoaded("er_animations");
    }
}
