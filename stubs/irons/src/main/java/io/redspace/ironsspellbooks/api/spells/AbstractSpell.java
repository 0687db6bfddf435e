// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): a spell: its id, cast type, school, cast time, cast motions and what it does.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

public class AbstractSpell {
	private final String spellId;
	private final CastType castType;
	private final SchoolType school;
	private final int castTime;
	private final AnimationHolder start, finish;
	private final float damage;

	public AbstractSpell(String spellId, CastType castType, SchoolType school, int castTime, AnimationHolder start,
			AnimationHolder finish, float damage) {
		this.spellId = spellId;
		this.castType = castType;
		this.school = school;
		this.castTime = castTime;
		this.start = start;
		this.finish = finish;
		this.damage = damage;
	}

	public String getSpellId() { return spellId; }

	public CastType getCastType() { return castType; }

	public SchoolType getSchoolType() { return school; }

	public AnimationHolder getCastStartAnimation() { return start; }

	public AnimationHolder getCastFinishAnimation() { return finish; }

	/** Iron's cast request, simplified: unless already casting or vetoed by the pre-cast event, the caster starts casting. */
	public boolean attemptInitiateCast(int spellLevel, Player player) {
		MagicData data = MagicData.getPlayerMagicData(player);
		if (data.isCasting() || MinecraftForge.EVENT_BUS.post(new SpellPreCastEvent(player, spellId, spellLevel))) return false;
		data.initiateCast(spellId, spellLevel, castTime);
		return true;
	}

	/** The spell goes off: the cast event, then its effect. */
	public void castSpell(Level level, int spellLevel, Player player, MagicData data) {
		MinecraftForge.EVENT_BUS.post(new SpellOnCastEvent(player, spellId, spellLevel));
		onCast(level, spellLevel, player, data);
	}

	/** Strikes the nearest living thing in the caster's sight within 16 blocks for the spell's damage. */
	public void onCast(Level level, int spellLevel, LivingEntity caster, MagicData data) {
		if (damage <= 0.0F) return;
		Vec3 eye = caster.m_146892_(), end = eye.m_82549_(caster.m_20154_().m_82490_(16.0D));
		LivingEntity hit = null;
		double best = Double.MAX_VALUE;
		for (LivingEntity e : level.m_6443_(LivingEntity.class, null, e -> e != caster && e.m_6084_())) {
			var at = e.m_20191_().m_82400_(0.3D).m_82371_(eye, end);
			if (at.isPresent() && at.get().m_82557_(eye) < best) {
				best = at.get().m_82557_(eye);
				hit = e;
			}
		}
		if (hit != null) hit.m_6469_(new SpellDamageSource(caster, this), damage);
	}

	/** The cast is over (done or cancelled): the caster stops casting. */
	public void onServerCastComplete(Level level, int spellLevel, LivingEntity entity, MagicData data, boolean cancelled) {
		data.resetCastingState();
	}
}
