package com.bk.spellcraft.vfx.effect;

/** A server effect ticked once a server tick by {@link EffectTicker}. */
@FunctionalInterface
public interface TickingEffect {
    /** Advances one tick; true when the effect is done. */
    boolean tick();
}
