/*
 * Keeps the running TickingEffects in one static list and ticks each one once at the end of every
 * server tick, dropping those that report done. The list is cleared when the server stops, so
 * nothing carries over into the next world.
 */
package com.bk.spellcraft.vfx.effect;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Ticks the running {@link TickingEffect}s at the end of each server tick until they are done. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class EffectTicker {
    private static final List<TickingEffect> EFFECTS = new ArrayList<>();

    private EffectTicker() {}

    public static void add(TickingEffect effect) { EFFECTS.add(effect); }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // A copy, so effects added while ticking start on the next tick.
        for (TickingEffect effect : List.copyOf(EFFECTS)) {
            // remove(Object) drops only the first equal entry, so an effect added twice is ticked
            // twice per tick until each copy finishes.
            if (effect.tick()) EFFECTS.remove(effect);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { EFFECTS.clear(); }
}
