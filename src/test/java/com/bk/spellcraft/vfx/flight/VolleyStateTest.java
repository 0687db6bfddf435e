/*
 * Checks VolleyState as a per-volley hit ledger. Bolts and a shared explosion in one volley hit a
 * target once, while a new volley hits again. A torrent row may rehit after 10 ticks but a bolt
 * row never rehits the same target, and impact and launch sounds are thinned.
 */
package com.bk.spellcraft.vfx.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.vfx.effect.ExplosionSize;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class VolleyStateTest {
    /**
     * Counts "hurt: " matches: with limit -1, split keeps trailing empty pieces, so n matches
     * always give n + 1 pieces. For example, "hurt: a hurt: b" splits into "", "a ", "b" and
     * counts 2.
     */
    static int hurts(String out) { return out.split("hurt: ", -1).length - 1; }

    @Test
    void aVolleyHitsEachTargetOnce() {
        Host h = Host.boot();
        PageSpells.Row bolt = PageSpells.row("bloodbolt");
        // Bodies without a blast strike through the volley's ledger: two of one volley hit the zombie once.
        VolleyState volley = VolleyState.forRow("bloodbolt");
        for (int k = 0; k < 2; k++) PageCast.one(h.level, h.player, bolt, 1, 0, 8, 0, 28, null, volley);
        String out = h.run("tick 10");
        assertEquals(1, hurts(out), out);
        assertEquals(16, h.target.m_21223_(), 0.01);
        // So does an explosion sharing that volley, while a new volley hits again.
        Vec3 at = h.target.m_20182_();
        ExplosionFx.burstShared(h.level, h.player, bolt.spec(), at, new Vec3(0, 0, 1), ExplosionSize.LEVEL_1, 8, volley);
        // Only the new volley's bolt lands: one hurt shows and the target's value falls from 16 to
        // 12.
        PageCast.one(h.level, h.player, bolt, 1, 0, 8, 0, 28, null, VolleyState.forRow("bloodbolt"));
        out = h.run("tick 10");
        assertEquals(1, hurts(out), out);
        assertEquals(12, h.target.m_21223_(), 0.01);
    }

    @Test
    void rehitAndSoundThinning() {
        VolleyState torrent = VolleyState.forRow("torrent"), bolt = VolleyState.forRow("bloodbolt");
        UUID id = UUID.randomUUID();
        torrent.recordHit(id, 100);
        bolt.recordHit(id, 100);
        // A torrent hit recorded at tick 100 blocks tick 109 and allows tick 110, a 10-tick gap.
        assertFalse(torrent.canHit(id, 109));
        assertTrue(torrent.canHit(id, 110));
        // The bolt row never rehits the same UUID, even 900 ticks later, while a new UUID can be
        // hit.
        assertFalse(bolt.canHit(id, 1000));
        assertTrue(bolt.canHit(UUID.randomUUID(), 100));
        // Impact sounds pass at 5, are refused at 6 right after, and pass again at 7.
        assertTrue(bolt.allowImpactSound(5));
        assertFalse(bolt.allowImpactSound(6));
        assertTrue(bolt.allowImpactSound(7));
        boolean[] launches = new boolean[4];
        for (int i = 0; i < 4; i++) launches[i] = bolt.allowLaunchSound("bloodbolt");
        // Of four bloodbolt launches, the first and the fourth sound: one in three.
        assertArrayEquals(new boolean[] {true, false, false, true}, launches);
    }
}
