// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): the client's synced view of an entity's casting.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.world.entity.LivingEntity;

public final class ClientMagicData {
	private ClientMagicData() {}

	/** One process here: the synced view is the entity's own magic data (shared by UUID with the server's copy). */
	public static MagicData getSyncedSpellData(LivingEntity entity) { return MagicData.getPlayerMagicData(entity); }
}
