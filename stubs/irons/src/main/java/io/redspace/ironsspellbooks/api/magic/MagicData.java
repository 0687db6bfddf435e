// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): an entity's mana and the cast in progress.
package io.redspace.ironsspellbooks.api.magic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public class MagicData {
	/** By UUID: the client's copy of a player (same UUID) reads this state, as Iron's sync would give it. */
	private static final Map<UUID, MagicData> DATA = new HashMap<>();
	private float mana = 100.0F;
	private boolean isCasting;
	private String castingSpellId = "";
	private int castingSpellLevel;
	private int castDurationRemaining;

	public static MagicData getPlayerMagicData(LivingEntity entity) {
		return DATA.computeIfAbsent(entity.m_20148_(), id -> new MagicData());
	}

	public float getMana() { return mana; }

	public void setMana(float mana) { this.mana = mana; }

	public boolean isCasting() { return isCasting; }

	public String getCastingSpellId() { return castingSpellId; }

	public int getCastingSpellLevel() { return castingSpellLevel; }

	public int getCastDurationRemaining() { return castDurationRemaining; }

	public void initiateCast(String spellId, int spellLevel, int castDuration) {
		isCasting = true;
		castingSpellId = spellId;
		castingSpellLevel = spellLevel;
		castDurationRemaining = castDuration;
	}

	/** One tick of the cast: the remaining duration counts down. */
	public void handleCastDuration() { castDurationRemaining--; }

	public void resetCastingState() {
		isCasting = false;
		castingSpellId = "";
		castingSpellLevel = 0;
		castDurationRemaining = 0;
	}
}
