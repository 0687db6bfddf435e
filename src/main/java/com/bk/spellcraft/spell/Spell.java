/*
 * Defines the abstract spell that each concrete spell extends. Its enums and records describe how
 * a spell is held, charged and flown, and its default answers are there for subclasses to
 * override.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.power.Impact;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * A spell definition: id, lore, animation group, catalyst, mobility, charge, mana and damage, plus
 * the player and NPC cast hooks.
 *
 * <p>Spells override {@link #charge()}, {@link #baseManaCost()} and {@link #baseDamage()}; the rest
 * of the mod reads {@link #chargeProfile()}, {@link #manaCost()} and {@link #damage()}, which are
 * derived from them here.
 */
public abstract class Spell {
    public enum CastHand { LEFT, RIGHT }

    /** MELEE spells are conjured weapon swings that sit in socket 1. */
    public enum Kind { SPELL, MELEE }

    /** What the caster must hold; NONE casts from a bare hand. */
    public enum Catalyst { NONE, STAFF, SEAL }

    public enum Mobility { LOCKED, MOBILE }

    /** Book tier, in menu order; the book model reads its ordinal. */
    public enum Tier { NOVICE, ADEPT, MASTER }

    /** How an NPC's cast flies: the page row, the blast radius and the range. */
    public record NpcFlight(String row, double blast, double range) {}

    /**
     * Charge timing. A release held for {@code held} ticks casts at {@link #stageFor}; the cast
     * fires by itself at {@code maxTicks}, and never before {@code minTicks}.
     */
    public record ChargeProfile(int stages, int minTicks, int maxTicks) {
        /** Never charges: every cast is the given stage. */
        public static ChargeProfile fixed(int stage) { return new ChargeProfile(stage, 0, 0); }

        /** Light at release, charged (stage 2) once held to the end. */
        public static ChargeProfile twoStage() { return new ChargeProfile(2, 10, 40); }

        /**
         * Held ticks are clamped to maxTicks, and the product and division run in long before the
         * int cast. With 2 stages over 40 ticks, 39 ticks give 1 and 40 or more give 2; with 3
         * stages, 20 ticks give 1 + 2 × 20 / 40 = 2.
         */
        public int stageFor(long held) {
            // A maxTicks of 0 or less marks a fixed profile, which returns stages whatever the
            // hold.
            if (maxTicks <= 0) return stages;
            // Stages are spread evenly up to maxTicks: two stages reach 2 only at maxTicks.
            return 1 + (int) ((stages - 1) * Math.min(held, maxTicks) / maxTicks);
        }
    }

    /**
     * Set once by the constructor and returned by the final id(), so a subclass cannot change a
     * spell's identity.
     */
    private final String id;

    protected Spell(String id) { this.id = id; }

    public final String id() { return id; }

    public abstract String displayName();

    public AnimationGroup group() { return AnimationGroup.BUFF; }

    /** The clip base name of this spell's cast. */
    public String animation() { return group().clip(); }

    public Kind kind() { return Kind.SPELL; }

    /**
     * NONE by default, so catalystAllowed lets any spell without an override cast bare-handed.
     */
    public Catalyst catalyst() { return Catalyst.NONE; }

    /**
     * Every spell is LOCKED unless its class overrides this.
     */
    public Mobility mobility() { return Mobility.LOCKED; }

    public ChargeProfile charge() { return ChargeProfile.fixed(1); }

    public final ChargeProfile chargeProfile() { return charge(); }

    public abstract float baseManaCost();

    public abstract float baseDamage();

    public final float manaCost() { return baseManaCost(); }

    public final float damage() { return baseDamage(); }

    /** The damage of a cast at this stage; stage scaling is applied by SpellPower at the hit. */
    public float damage(int stage) { return damage(); }

    public SpellLore.School school() { return SpellLore.school(id); }

    /** Cheap spells are novice books, the costliest master books. */
    public Tier tier() {
        float cost = baseManaCost();
        // Example: a cost of 9.99 is NOVICE, 10 up to just below 30 is ADEPT, and 30 or more is
        // MASTER.
        return cost < 10f ? Tier.NOVICE : cost < 30f ? Tier.ADEPT : Tier.MASTER;
    }

    /** The punch of a cast at this stage: a charged cast hits harder. */
    public Impact impact(int stage) { return stage > 1 ? Impact.MEDIUM : Impact.SMALL; }

    /** Slowness amplifier while charging; negative for none. */
    public int chargeSlowAmp() { return 0; }

    /**
     * True by default: charging blocks jumping unless a spell opts out.
     */
    public boolean blocksJumpWhileCharging() { return true; }

    /**
     * Empty by default; a spell overrides it to act on charge ticks.
     */
    public void chargeTick(ServerLevel level, ServerPlayer caster, int stage, long ticks) {}

    /**
     * By default a spell has no NPC cast and no flight (null).
     */
    public boolean supportsNpc() { return false; }

    public NpcFlight npcFlight() { return null; }

    /**
     * Abstract: every concrete spell must supply the player cast.
     */
    public abstract void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch, CastHand hand, int stage);

    /** NPC cast; only spells that {@link #supportsNpc()} are given one. */
    public void castEntity(ServerLevel level, LivingEntity caster, LivingEntityPatch<?> patch, CastHand hand, int power) {}
}
