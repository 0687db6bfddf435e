/*
 * Chooses where a lightning spear starts for a server-side caster. The start is the spear tip in
 * front of the animated casting hand, pulled back to just short of the first block or living
 * entity in the way. It is the fallback when the hand point is unavailable.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.vfx.effect.Bursts;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LightningSpearOrigin {
    private LightningSpearOrigin() {}

    public static Vec3 of(ServerLevel level, ServerPlayer caster, Vec3 direction,
                          Vec3 fallback) {
        Spell.CastHand hand = AnimatedCastDirection.hand(caster);
        Optional<Vec3> grip = AnimatedCastPoint.of(caster, hand, Vec3.f_82478_, 1.0F);
        if (grip.isEmpty()) return fallback;
        Vec3 tip = LightningSpearProjection.tip(grip.get(), direction, hand == Spell.CastHand.LEFT);
        // A block between the eyes and the hand means the hand is inside or behind it, so the
        // spear starts just on the eye side of the hit.
        BlockHitResult obstruction = level.m_45547_(new ClipContext(caster.m_146892_(),
            grip.get(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (obstruction.m_6662_() != HitResult.Type.MISS) {
            return before(caster.m_146892_(), obstruction.m_82450_());
        }
        // Nearest block or entity contact along the spear, from the grip to the tip.
        obstruction = level.m_45547_(new ClipContext(grip.get(), tip,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        Vec3 contact = obstruction.m_6662_() == HitResult.Type.MISS ? tip : obstruction.m_82450_();
        for (LivingEntity victim : Bursts.targets(level, caster, grip.get(),
            LightningSpearProjection.TIP_DISTANCE + 0.25)) {
            // Boxes are slightly enlarged; a grip already inside one counts as contact at distance
            // zero.
            AABB box = victim.m_20191_().m_82400_(0.05);
            Vec3 entry = box.m_82390_(grip.get()) ? grip.get()
                : box.m_82371_(grip.get(), tip).orElse(null);
            if (entry != null && entry.m_82557_(grip.get()) < contact.m_82557_(grip.get())) {
                contact = entry;
            }
        }
        // An unobstructed spear keeps its full tip; any contact is backed off 0.01 towards the
        // grip.
        return contact.equals(tip) ? tip : before(grip.get(), contact);
    }

    /**
     * Steps 0.01 from contact back towards from, or returns from when the two are closer than
     * that; from (0,0,0) and contact (0,0,2) give (0,0,1.99).
     */
    static Vec3 before(Vec3 from, Vec3 contact) {
        Vec3 delta = contact.m_82546_(from);
        double distance = delta.m_82553_();
        return distance < 0.01 ? from : contact.m_82546_(delta.m_82490_(0.01 / distance));
    }
}
