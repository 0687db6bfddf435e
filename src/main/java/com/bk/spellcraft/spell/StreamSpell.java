/*
 * Base for held beam spells cast with a staff. cast does not hit anything itself: it hands the
 * spell to StreamChannel. The channel then reads the cost, pulse interval, range and radius that
 * subclasses supply, and calls the stream hooks. Every hook is an empty default, so a subclass
 * overrides only the moments it needs.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.power.Impact;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * A held beam: the cast opens a {@link StreamChannel}, which pays {@link #pulseCost()} each pulse
 * after the first and calls the stream hooks until release, the cap or empty mana.
 */
public abstract class StreamSpell extends Spell {
    protected StreamSpell(String id) { super(id); }

    @Override public AnimationGroup group() { return AnimationGroup.STREAM; }
    @Override public Catalyst catalyst() { return Catalyst.STAFF; }
    @Override public Impact impact(int stage) { return Impact.BEAM; }

    public abstract float pulseCost();

    public abstract int pulseTicks();

    public abstract double range();

    public abstract double beamRadius();

    /** Slowness amplifier while channelling; negative for none. */
    public int channelSlowAmp() { return -1; }

    @Override
    public void cast(ServerLevel level, ServerPlayer caster, ServerPlayerPatch patch, CastHand hand, int stage) {
        // The charge stage is ignored: from here the channel owns the beam, and a stream always
        // uses the BEAM impact.
        StreamChannel.begin(level, caster, patch, this, hand);
    }

    public void streamStart(ServerLevel level, ServerPlayer caster) {}

    public void streamTick(ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 to, Vec3 aim, int tick) {}

    public void streamPulse(ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 to, Vec3 aim,
                            List<LivingEntity> traced, int channelTick) {
        // The overload that takes the channel tick forwards to the shorter one, so a subclass may
        // override either. If a subclass overrides this one, the short form is no longer reached
        // from here.
        streamPulse(level, caster, from, to, aim, traced);
    }

    public void streamPulse(ServerLevel level, ServerPlayer caster, Vec3 from, Vec3 to, Vec3 aim,
                            List<LivingEntity> traced) {}

    public void streamEnd(ServerLevel level, ServerPlayer caster) {}
}
