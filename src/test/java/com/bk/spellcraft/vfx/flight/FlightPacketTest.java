/*
 * Sends every kind of FlightPacket once from the server with a rolled, fx-enabled, charged TALON
 * spec, and after each send checks that the client spawned flight particles. It then checks that
 * the spell_particles layer draws and that the beam's looping charge sound is reported stopped
 * within 20 ticks.
 */
package com.bk.spellcraft.vfx.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.vfx.effect.ExplosionSize;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class FlightPacketTest {
    @Test
    void everySendIsDrawnByTheClient() {
        Host h = Host.boot();
        FlightSpec spec = FlightSpells.TALON.withRoll(0.3F, 0.1F).withFx(true).charged(true);
        Vec3 at = new Vec3(0.5, 65, 3), up = new Vec3(0, 1, 0);
        // Each send reaches the client, which spawns its flight particles (a beam also starts its loop).
        ServerLevel l = h.level;
        // The player's m_19879_ value is passed to both beam and beamEnd, so both name the same
        // beam owner.
        int id = h.player.m_19879_();
        // Order matters: index 6 is the beam, the only send checked for its looping sound.
        Runnable[] sends = {() -> FlightPacket.launch(l, spec, at, up), () -> FlightPacket.landing(l, spec, at, up, true),
                () -> FlightPacket.landingWithRings(l, spec, at, up, 1), () -> FlightPacket.hand(l, spec, at, up, 4),
                () -> FlightPacket.explosion(l, spec, at, up, ExplosionSize.LEVEL_4),
                () -> FlightPacket.surgeAfterLanding(l, spec, at, at, up, 8, 6, 4, 1, false),
                () -> FlightPacket.beam(l, id, spec, at, at.m_82520_(0, 0, 10), 1.3F), () -> FlightPacket.beamEnd(l, id, at)};
        for (Runnable send : sends) {
            send.run();
            // Runs no command, only to collect what the send just produced.
            String out = h.run("");
            assertTrue(out.contains("particle: FlightParticle x"), out);
            if (send == sends[6]) assertTrue(out.contains("charge.blood at 0.5,65.0,3.0 volume 0.25 (loop)"), out);
        }
        assertTrue(h.run("frame").contains("draw: bks_spellcraft:spell_particles"));
        assertTrue(h.run("tick 20").contains("sound: stopped bks_spellcraft:reviewed.charge.blood"));
    }
}
