// Stand-in for Forge 47 (not shipped): which mod ids are loaded; the host may change LOADED.
package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ModList {
	public static final Set<String> LOADED = new HashSet<>(List.of("bks_spellcraft", "epicfight", "minecraft", "forge"));
	private static final ModList INSTANCE = new ModList();

	public static ModList get() { return INSTANCE; }

	public boolean isLoaded(String modId) { return LOADED.contains(modId); }
}
