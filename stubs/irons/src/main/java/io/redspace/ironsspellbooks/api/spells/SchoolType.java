// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): a school of magic, known by its id.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceLocation;

public class SchoolType {
	private final ResourceLocation id;

	public SchoolType(ResourceLocation id) { this.id = id; }

	public ResourceLocation getId() { return id; }
}
