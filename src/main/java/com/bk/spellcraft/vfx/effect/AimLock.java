/*
 * Renews the cast aim of every caster that Spectacle still has pending steps for, once at the
 * start of each server tick.
 */
package com.bk.spellcraft.vfx.effect;

import com.bk.spellcraft.spell.CastAim;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps a caster's cast aim locked while its spectacle steps are still to come, so delayed
 * emissions leave along the cast's aim rather than a stale or live one.
 */
public final class AimLock {
    private AimLock() {}

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // START: renewed before CastAim drops expired locks at END.
        if (event.phase != TickEvent.Phase.START) return;
        // casters() is an identity set, so a caster with many pending steps is renewed only once.
        Spectacle.casters().forEach(CastAim::renew);
    }
}
