// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): the player animation a spell's cast starts or finishes with.
package io.redspace.ironsspellbooks.api.util;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class AnimationHolder {
	private final ResourceLocation animation;

	/** id "ns:path", or null for none. */
	public AnimationHolder(String id) { this.animation = id == null ? null : new ResourceLocation(id); }

	public Optional<ResourceLocation> getForPlayer() { return Optional.ofNullable(animation); }
}
