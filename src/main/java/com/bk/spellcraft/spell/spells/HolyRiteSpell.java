/*
 * One class serves three rites, chosen by an enum fixed at construction. The lowercased enum name
 * is the spell id, and the display name, mana cost, damage and charge profile switch on the rite.
 * Player casts go through castEntity, which requires an emission cue and then dispatches:
 * Rejection and Wrath of Gold treat a stage above 1 as charged, while Heal ignores the stage. Two
 * static flight specs drive the visuals: the small one for Rejection's rings and Heal's effects,
 * and the huge one for the Wrath of Gold burst.
 */
package com.bk.spellcraft.spell.spells;

import com.bk.spellcraft.compat.PoiseStanceIntegration;
import com.bk.spellcraft.power.Impact;
import com.bk.spellcraft.spell.AnimationGroup;
import com.bk.spellcraft.spell.CastRelease;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.vfx.ReviewedSpellSounds;
import com.bk.spellcraft.vfx.effect.Bursts;
import com.bk.spellcraft.vfx.effect.ExplosionSize;
import com.bk.spellcraft.vfx.flight.ExplosionFx;
import com.bk.spellcraft.vfx.flight.FlightPacket;
import com.bk.spellcraft.vfx.flight.FlightSpec;
import com.bk.spellcraft.vfx.flight.School;

import java.util.Locale;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Holy rites: Rejection pushes nearby targets away, Wrath of Gold detonates at the caster's feet,
 * and Heal restores the caster and nearby allies.
 */
public final class HolyRiteSpell extends Spell {
    public enum Rite { REJECTION, WRATH_OF_GOLD, HEAL }

    private final Rite rite;

    /**
     * Lowercasing with Locale.ROOT keeps the id independent of the server locale, so WRATH_OF_GOLD
     * always yields wrath_of_gold.
     */
    public HolyRiteSpell(Rite rite) { super(rite.name().toLowerCase(Locale.ROOT)); this.rite = rite; }

    @Override public String displayName() { return switch (rite) {
        case REJECTION -> "Rejection";
        case WRATH_OF_GOLD -> "Wrath of Gold";
        case HEAL -> "Heal";
    }; }
    @Override public AnimationGroup group() {
        return AnimationGroup.BUFF;
    }
    @Override public Catalyst catalyst() { return Catalyst.NONE; }
    @Override public Mobility mobility() { return Mobility.LOCKED; }
    @Override public ChargeProfile charge() {
        // Heal has one fixed stage; the other rites have two, and castEntity treats stage 2 as
        // charged.
        return rite == Rite.HEAL ? ChargeProfile.fixed(1) : ChargeProfile.twoStage();
    }
    @Override public float baseManaCost() { return switch (rite) {
        case REJECTION -> 9f;
        case WRATH_OF_GOLD -> 40f;
        case HEAL -> 32f;
    }; }
    /**
     * Only Wrath of Gold deals damage; the other rites return zero.
     */
    @Override public float baseDamage() { return rite == Rite.WRATH_OF_GOLD ? 13.815789f : 0f; }

    @Override
    public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch, CastHand hand, int stage) {
        castEntity(level, caster, patch, hand, stage);
    }

    @Override public boolean supportsNpc() { return true; }

    @Override
    public void castEntity(ServerLevel level, LivingEntity caster, LivingEntityPatch<?> patch, CastHand hand, int stage) {
        if (CastRelease.emissionCue(caster) == null) return;
        switch (rite) {
            case REJECTION -> rejection(level, caster, stage > 1);
            case WRATH_OF_GOLD -> wrath(level, caster, stage);
            case HEAL -> heal(level, caster);
        }
    }

    private static final Vec3 DOWN = new Vec3(0, -1, 0);

    private static final FlightSpec LIGHT = FlightSpec.of(
        School.HOLY, FlightSpec.Tier.SMALL,
        0.55f, 0.08f, 0, 0f, 12, 2);
    private static final FlightSpec WRATH = FlightSpec.of(
        School.HOLY, FlightSpec.Tier.HUGE,
        1.6f, 0.2f, 0, 0f, 22, 8);

    private static void rejection(ServerLevel level, LivingEntity caster, boolean charged) {
        var source = caster.m_20182_().m_82520_(0.0, 0.9, 0.0);
        // Uncharged gives a range of 6.67 and a reach of 3.33; charged gives 13.33 and 6.67. Only
        // the reach is used, both for the target search and for the falloff.
        double range = (charged ? 20.0 : 10.0) / 1.5;
        double reach = range / 2.0;
        // Scale the ring visual so it spans 8 (16 when charged) blocks.
        var spec = LIGHT.charged(charged);
        // Dividing by the spec's own burst scale and size keeps the drawn ring at the stated
        // width, whatever the charged spec returns.
        float scale = (charged ? 16.0f : 8.0f) / (3.6000001f * spec.burstScale() * spec.size());
        FlightPacket.landingWithRings(level, spec.withImpactScale(scale),
            source, DOWN, 1.25f);
        for (LivingEntity target : Bursts.targets(level, caster, source, reach)) {
            // Targets that fail either entity check are skipped before any poise hit or push. The
            // second check is made against Bursts.damage(caster).
            if (target.m_5833_() || target.m_6673_(Bursts.damage(caster))) continue;
            PoiseStanceIntegration.impactHit(target, caster,
                Impact.current(caster), source);
            Vec3 away = target.m_20182_().m_82546_(source).m_82542_(1, 0, 1);
            // The push is flattened to the horizontal plane. For a target standing on the source,
            // it falls back to a flattened vector from the caster, so normalising never divides by
            // zero.
            if (away.m_82556_() < 1.0e-4) away = caster.m_20154_().m_82542_(1, 0, 1);
            // Knockback weakens with distance and with the target's knockback resistance.
            double resistance = Math.max(0.0, 1.0 - target.m_21133_(Attributes.f_22278_));
            // The falloff runs from 1.0 at the source down to 0.4 at the reach and beyond. For
            // example, with an uncharged reach of 3.33, a target 1.67 away gets 1 - 0.5 * 0.6 =
            // 0.7.
            double distanceScale = 1.0 - Math.min(1.0, away.m_82553_() / reach) * 0.60;
            Vec3 launch = away.m_82541_().m_82490_((charged ? 2.00 : 1.60) * distanceScale * resistance);
            // With that 0.7 and a resistance factor of 1, the horizontal push is 1.6 * 0.7 = 1.12
            // and the lift is 0.35 * 0.7 = 0.245. Both are added to the target's existing motion
            // rather than replacing it.
            target.m_20256_(target.m_20184_().m_82520_(launch.f_82479_, 0.35 * distanceScale * resistance, launch.f_82481_));
            target.f_19864_ = true;
        }
        ReviewedSpellSounds.play(level, source, "holy", "impact",
            charged ? ReviewedSpellSounds.Size.HEAVY : ReviewedSpellSounds.Size.MEDIUM, 0.8f);
    }

    private void wrath(ServerLevel level, LivingEntity caster, int stage) {
        Vec3 c = caster.m_20182_();
        // The burst sits 0.4 above the ground found near the caster, at the caster's first and
        // third coordinates.
        Vec3 point = new Vec3(c.f_82479_, Bursts.groundNear(level, c) + 0.4, c.f_82481_);
        // Charged casts use the larger level-3 size, and the damage is looked up for the stage.
        ExplosionFx.burst(level, caster, WRATH, point, DOWN,
            stage > 1 ? ExplosionSize.LEVEL_3 : ExplosionSize.LEVEL_2, damage(stage));
        ReviewedSpellSounds.play(level, point, "holy", "impact", ReviewedSpellSounds.Size.HEAVY, 1.0f);
    }

    private static void heal(ServerLevel level, LivingEntity caster) {
        // Heals the caster and every visible ally within 6 blocks.
        restore(level, caster);
        for (LivingEntity ally : level.m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(6.0),
                entity -> entity != caster && entity.m_6084_() && entity.m_7307_(caster))) {
            // The query box is a cube whose corners lie farther than 6 blocks away, so this
            // squared-distance test trims it to a sphere before the line-of-sight check.
            if (ally.m_20280_(caster) <= 6 * 6 && caster.m_142582_(ally)) restore(level, ally);
        }
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_() + 0.8, caster.m_20189_(),
            SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85f, 1.15f);
    }

    private static void restore(ServerLevel level, LivingEntity recipient) {
        // Restores 0.45 times the recipient's m_21233_ value; a value of 20 restores 9.
        recipient.m_5634_(recipient.m_21233_() * 0.45f);
        // Each recipient, the caster included, gets its own light effect at its own position.
        FlightPacket.hand(level, LIGHT, recipient.m_20182_(), DOWN, 4);
    }
}
