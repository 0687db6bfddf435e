package com.bk.spellcraft.spell;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Cast aim tracking: per-caster locked directions with an expiry, and
 * thread-bound frames that hold a cast's captured geometry.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class CastAim {
    /** Captured cast geometry; absent bindings use live queries. */
    public record Frame(Vec3 direction, Vec3 feet, Vec3 eye, Level level,
                        Double focusY, Vec3 focus) {
        public Frame(Vec3 direction, Vec3 feet, Vec3 eye, Level level, Double focusY) {
            this(direction, feet, eye, level, focusY, null);
        }
        public Frame(Vec3 direction, Vec3 feet, Vec3 eye, Level level) {
            this(direction, feet, eye, level, null);
        }
    }
    /** A frame bound to one caster on the current thread. */
    private record Binding(LivingEntity caster, Frame frame) {}
    /**
     * Bindings are per thread. withFrame restores the previous binding, so nested calls stack.
     */
    private static final ThreadLocal<Binding> CONTEXT = new ThreadLocal<>();

    public static Frame snapshot(LivingEntity caster) {
        Binding current = CONTEXT.get();
        // The binding only applies to the identical caster object; other entities are still read
        // live.
        if (current != null && current.caster() == caster) return current.frame();
        return new Frame(of(caster), caster.m_20182_(), caster.m_146892_(),
                caster.m_9236_(), focusY(caster), focus(caster));
    }

    public static void withFrame(LivingEntity caster, Frame frame, Runnable body) {
        // A null frame runs the body unbound and leaves any outer binding in place.
        if (frame == null) { body.run(); return; }
        Binding before = CONTEXT.get();
        CONTEXT.set(new Binding(caster, frame));
        try {
            body.run();
        } finally {
            // The outer binding is restored, or the slot is cleared, so no binding outlives the
            // call on this thread.
            if (before == null) CONTEXT.remove();
            else CONTEXT.set(before);
        }
    }

    public static Vec3 feet(LivingEntity caster) {
        Binding current = CONTEXT.get();
        return current != null && current.caster() == caster
                ? current.frame().feet() : caster.m_20182_();
    }

    public static Vec3 eye(LivingEntity caster) {
        Binding current = CONTEXT.get();
        return current != null && current.caster() == caster
                ? current.frame().eye() : caster.m_146892_();
    }

    /**
     * Focus point: the bound frame's, a released lock's, or else the live
     * animated focus.
     */
    public static Vec3 focus(LivingEntity caster) {
        // Precedence is the bound frame, then a released unexpired lock in the same level, then
        // the live focus. A bound frame's null focus is returned as is, with no live fallback.
        if (caster == null) return null;
        Binding current = CONTEXT.get();
        if (current != null && current.caster() == caster) return current.frame().focus();
        synchronized (LOCKED) {
            Aim aim = LOCKED.get(caster);
            // A lock stays usable through its expiry tick inclusive.
            if (aim != null && caster.m_9236_() == aim.level()
                    && caster.m_9236_().m_46467_() <= aim.expires() && aim.released()) {
                return aim.focus();
            }
        }
        return AnimatedCastPoint.focus(caster,
                AnimatedCastDirection.hand(caster)).orElse(null);
    }

    /** Scalar focus Y for aim/debug consumers; explicit absence is null. */
    public static Double focusY(LivingEntity caster) {
        if (caster == null) return null;
        Binding current = CONTEXT.get();
        // A bound frame with a null focusY returns null rather than querying live.
        if (current != null && current.caster() == caster) {
            return current.frame().focusY();
        }
        synchronized (LOCKED) {
            Aim aim = LOCKED.get(caster);
            if (aim != null && caster.m_9236_() == aim.level()
                    && caster.m_9236_().m_46467_() <= aim.expires() && aim.released()) {
                return aim.focus() == null ? null : aim.focus().f_82480_;
            }
        }
        return AnimatedCastPoint.focus(caster,
                AnimatedCastDirection.hand(caster))
                .map(point -> point.f_82480_).orElse(null);
    }

    /** Captures the release direction together with the caster's current geometry. */
    public static Frame captureFrame(LivingEntity caster,
                                     Spell.CastHand hand) {
        // On the server, captureRelease has just stored a released lock, so point is that lock's
        // focus. Where it stores nothing, any earlier lock's focus is used.
        Vec3 direction = captureRelease(caster, hand);
        Vec3 point;
        synchronized (LOCKED) {
            Aim aim = LOCKED.get(caster);
            point = aim == null ? null : aim.focus();
        }
        return new Frame(direction, caster.m_20182_(), caster.m_146892_(),
                caster.m_9236_(), point == null ? null : point.f_82480_, point);
    }
    /** A locked aim: direction, expiry tick, level, hand, release state and focus. */
    private record Aim(Vec3 dir, long expires, Level level,
                       Spell.CastHand hand, boolean released, Vec3 focus) {}
    /**
     * Entries go away once the entity is otherwise unreachable. WeakHashMap is not thread-safe, so
     * every access synchronizes on this map.
     */
    private static final Map<LivingEntity, Aim> LOCKED = new WeakHashMap<>();
    private CastAim() {}

    /** Ticks a lock stays valid after it is taken or renewed. */
    private static final int HOLD_TICKS = 80;

    /** Locks the caster's current aim on the server. */
    public static void lock(LivingEntity caster) {
        // Nothing is locked when f_46443_ is set.
        if (caster == null || caster.m_9236_().f_46443_) return;
        var hand = AnimatedCastDirection.hand(caster);
        synchronized (LOCKED) {
            // A new lock is unreleased with no focus, and it replaces any released lock.
            LOCKED.put(caster, new Aim(AnimatedCastDirection.of(caster, hand),
                    caster.m_9236_().m_46467_() + HOLD_TICKS, caster.m_9236_(), hand, false, null));
        }
    }

    /** Extends the caster's lock, or takes a new one if none exists in the current level. */
    public static void renew(LivingEntity caster) {
        if (caster == null || caster.m_9236_().f_46443_) return;
        synchronized (LOCKED) {
            var prior = LOCKED.get(caster);
            // Only the expiry moves; direction, hand, release state and focus are kept. A lock
            // from another level is replaced by a fresh one. Calling lock here re-enters the same
            // monitor, which Java permits.
            if (prior != null && prior.level() == caster.m_9236_()) {
                LOCKED.put(caster, new Aim(prior.dir, caster.m_9236_()
                        .m_46467_() + HOLD_TICKS, prior.level, prior.hand, prior.released, prior.focus));
            } else lock(caster);
        }
    }

    /**
     * Resolves the release direction and stores it as a released lock along
     * with the current focus point.
     */
    public static Vec3 captureRelease(LivingEntity caster,
                                      Spell.CastHand hand) {
        // An active planted cast turns the player first, so the direction follows the new yaw.
        if (caster instanceof ServerPlayer player) {
            ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
            if (PlantedCastFacing.active(patch)) {
                PlantedCastFacing.turn(player, patch, player.m_146908_());
            }
        }
        Vec3 vector = AnimatedCastDirection.of(caster, hand);
        // Null or f_46443_ callers still get the direction but store nothing.
        if (caster != null && !caster.m_9236_().f_46443_) {
            synchronized (LOCKED) {
                LOCKED.put(caster, new Aim(vector, caster.m_9236_().m_46467_() + HOLD_TICKS,
                        caster.m_9236_(), hand, true,
                        AnimatedCastPoint.focus(caster, hand).orElse(null)));
            }
        }
        return vector;
    }
    /**
     * Each server tick, drops stale locks and refreshes the direction of
     * unreleased ones.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // This runs once per tick, at END.
        if (event.phase != TickEvent.Phase.END) return;
        synchronized (LOCKED) {
            var iterator = LOCKED.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                LivingEntity caster = entry.getKey();
                Aim aim = entry.getValue();
                // A lock is dropped when the caster is gone, fails m_6084_(), changed level, or
                // passed expiry. Removing through the iterator avoids a
                // ConcurrentModificationException.
                if (caster == null || !caster.m_6084_() || caster.m_9236_() != aim.level()
                        || caster.m_9236_().m_46467_() > aim.expires()) {
                    iterator.remove();
                } else if (!aim.released()) {
                    // Unreleased locks keep following the caster.
                    entry.setValue(new Aim(AnimatedCastDirection.of(caster, aim.hand()),
                            aim.expires(), aim.level(), aim.hand(), false, null));
                }
            }
        }
    }

    /**
     * Precedence is the bound frame, then any unexpired same-level lock whether released or not,
     * then the live direction. A null caster faces (0, 0, 1).
     */
    public static Vec3 of(LivingEntity caster) {
        if (caster == null) return new Vec3(0, 0, 1);
        Binding current = CONTEXT.get();
        if (current != null && current.caster() == caster) return current.frame().direction();
        synchronized (LOCKED) {
            Aim aim = LOCKED.get(caster);
            if (aim != null && caster.m_9236_() == aim.level()
                    && caster.m_9236_().m_46467_() <= aim.expires()) return aim.dir();
        }
        return AnimatedCastDirection.of(
                caster, AnimatedCastDirection.hand(caster));
    }
}
