// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): a few of Iron's spells by id (one for each cast preset bks_spellcraft maps them to); an unknown id gives the "none" spell.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class SpellRegistry {
	private static final Map<String, AbstractSpell> SPELLS = new HashMap<>();
	private static final AbstractSpell NONE = add("none", CastType.NONE, "none", 0, null, null, 0.0F);

	static {
		add("fireball", CastType.LONG, "fire", 20, "charge_raise_hand", "instant_projectile", 10.0F);
		add("lightning_lance", CastType.LONG, "lightning", 30, "charge_raise_hand", "instant_projectile", 8.0F);
		add("heal", CastType.INSTANT, "holy", 0, "self_cast", null, 0.0F);
		add("fire_breath", CastType.CONTINUOUS, "fire", 100, "continuous_thrust", null, 2.0F);
		add("teleport", CastType.INSTANT, "ender", 0, "self_cast", null, 0.0F);
		add("arrow_volley", CastType.LONG, "nature", 20, "charge_bow", "release_arrow", 6.0F);
		add("blood_slash", CastType.INSTANT, "blood", 0, "swing", null, 6.0F);
		add("earthquake", CastType.LONG, "nature", 20, "touch_ground", null, 4.0F);
		add("sunbeam", CastType.LONG, "holy", 20, null, null, 6.0F);
		add("lightning_bolt", CastType.INSTANT, "lightning", 0, null, null, 6.0F);
	}

	private SpellRegistry() {}

	private static AbstractSpell add(String name, CastType type, String school, int castTime, String start, String finish,
			float damage) {
		AbstractSpell spell = new AbstractSpell("irons_spellbooks:" + name, type,
				new SchoolType(new ResourceLocation("irons_spellbooks", school)), castTime, holder(start), holder(finish), damage);
		SPELLS.put(spell.getSpellId(), spell);
		return spell;
	}

	private static AnimationHolder holder(String name) { return new AnimationHolder(name == null ? null : "irons_spellbooks:" + name); }

	public static AbstractSpell getSpell(String id) { return SPELLS.getOrDefault(id, NONE); }

	/** The known spell ids, sorted (for the stand-in's spell selection). */
	public static java.util.Set<String> ids() { return new java.util.TreeSet<>(SPELLS.keySet()); }
}
