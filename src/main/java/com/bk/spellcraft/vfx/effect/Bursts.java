/*
 * Server-side area damage for spells. hit() is the full path. First, targets() gathers candidates
 * around a point. Next, visible() keeps those with a clear line from that point. Last, hurt()
 * applies the caster's damage scaled by SpellPower, then the impact through
 * PoiseStanceIntegration. hurtOne() takes the same damage path for a single target, with the
 * impact coming from the caster's position.
 */
package com.bk.spellcraft.vfx.effect;

import com.bk.spellcraft.compat.PoiseStanceIntegration;
import com.bk.spellcraft.power.Impact;
import com.bk.spellcraft.power.SpellPower;
import com.bk.spellcraft.vfx.entity.SurgeEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Area hits of spells: who is in reach, line of sight, and the spell damage itself. */
public final class Bursts {
    private Bursts() {}

    /** Living foes of the caster whose box lies within {@code r} of {@code at}. */
    public static List<LivingEntity> targets(ServerLevel level, LivingEntity caster, Vec3 at, double r) {
        // The box query covers a cube of half side r around the point. The filter then keeps only
        // entities whose nearest box point lies within r. Example: at the origin with r = 3, a box
        // spanning x 2.5..3.1 has nearest point (2.5, 0, 0), which is 2.5 away, so it counts. The
        // caster itself never counts.
        return level.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(r), e -> e != caster && e.m_6084_()
                && !e.m_5833_() && !e.m_7307_(caster) && nearest(e.m_20191_(), at).m_82557_(at) <= r * r);
    }

    /**
     * Clamps each coordinate of p into the box; a point already inside the box comes back
     * unchanged, giving distance 0.
     */
    private static Vec3 nearest(AABB b, Vec3 p) {
        return new Vec3(Mth.m_14008_(p.f_82479_, b.f_82288_, b.f_82291_), Mth.m_14008_(p.f_82480_, b.f_82289_, b.f_82292_),
                Mth.m_14008_(p.f_82481_, b.f_82290_, b.f_82293_));
    }

    /** The caster's spell damage, scaled by its spell power, with the current impact; true if it landed. */
    public static boolean hurtOne(LivingEntity caster, LivingEntity target, float dmg) {
        return hurt(caster, target, dmg, caster.m_20182_());
    }

    private static boolean hurt(LivingEntity caster, LivingEntity target, float dmg, Vec3 from) {
        // Clear invulnerability frames so each spell hit lands.
        target.f_19802_ = 0;
        // If the damage call returns false, no impact is applied and the caller gets false.
        if (!target.m_6469_(damage(caster), dmg * SpellPower.factor(caster))) return false;
        // The impact's origin is from: the caster's position for hurtOne, or the burst centre for
        // hit.
        PoiseStanceIntegration.impactHit(target, caster, Impact.current(caster), from);
        return true;
    }

    /** No block between {@code from} and the target's centre or eyes. */
    public static boolean visible(ServerLevel level, LivingEntity caster, Vec3 from, LivingEntity target) {
        // Tries the centre ray first and the eye ray only when the centre is blocked, so a target
        // half behind a wall still counts.
        return clear(level, caster, from, target.m_20191_().m_82399_()) || clear(level, caster, from, target.m_146892_());
    }

    private static boolean clear(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 to) {
        // Only block collision shapes stop the ray; fluids are ignored.
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster))
                .m_6662_() == HitResult.Type.MISS;
    }

    /** Top of the ground under {@code at} (searched from a block above), or its own height. */
    public static double groundNear(ServerLevel level, Vec3 at) {
        Float top = SurgeEntity.surfaceUnder(level, at.f_82479_, at.f_82480_, at.f_82481_);
        // When no floor is found, the point's own height is used.
        return top != null ? top : at.f_82480_;
    }

    public static DamageSource damage(LivingEntity caster) { return caster.m_269291_().m_269104_(caster, caster); }

    /** Hurts every visible foe within {@code radius} of {@code at}. */
    public static void hit(ServerLevel level, LivingEntity caster, Vec3 at, double radius, float dmg) {
        for (LivingEntity target : targets(level, caster, at, radius)) {
            // Line of sight is tested from the burst centre, not from the caster, and whether each
            // hit landed is not reported.
            if (visible(level, caster, at, target)) hurt(caster, target, dmg, at);
        }
    }
}
