/*
 * Checks that a poise/stance provider installed after setup gets every hit and the casting-poise
 * lookup. The anonymous Provider writes each call into `got` and keeps the lookup it is handed in
 * `castingPoise`. The test then drives `PoiseStanceIntegration.impactHit` with a few impacts and
 * compares the recorded lines in order. Last, it runs a heal cast through Host input and reads the
 * lookup before, during and after the cast.
 */
package com.bk.spellcraft.compat;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.bk.spellcraft.power.CastingPoiseProfile;
import com.bk.spellcraft.power.Impact;
import com.bk.spellcraft.spell.Spells;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class PoiseStanceIntegrationTest {
    /**
     * One line per provider call, so the final assertEquals checks both the values passed and the
     * order of the calls.
     */
    final List<String> got = new ArrayList<>();
    /**
     * Set only when the integration calls castingPoise on the provider; it stays null if the
     * lookup is never handed over.
     */
    Function<LivingEntity, CastingPoiseProfile> castingPoise;

    @Test
    void aProviderInstalledAfterSetupGetsTheHitsAndTheCastingPoise() {
        Host h = Host.boot();
        // The test needs no provider loaded yet, because install here must be the first one;
        // otherwise the test is skipped rather than failed.
        assumeFalse(PoiseStanceIntegration.isLoaded(), "run without the stand-ins");
        PoiseStanceIntegration.install(new PoiseStanceIntegration.Provider() {
            public void impactHit(LivingEntity target, LivingEntity source, double stance, double poise, boolean longStagger,
                    boolean perSecond, int reactionLevel, Vec3 sourcePos) {
                got.add(target.m_6095_() + " " + stance + "/" + poise + " " + longStagger + " " + perSecond + " " + reactionLevel);
            }

            public void acknowledgeHit(LivingEntity target, LivingEntity source) {
                got.add(target.m_6095_() + " hit");
            }

            public void castingPoise(Function<LivingEntity, CastingPoiseProfile> lookup) {
                castingPoise = lookup;
            }
        });
        assertTrue(PoiseStanceIntegration.isLoaded());
        // A player's own reaction level goes to a player, the general one to a mob; no punch is a bare hit.
        Impact impact = new Impact(2, 20, true, true, 1, 3);
        PoiseStanceIntegration.impactHit(h.target, h.player, impact, Vec3.f_82478_);
        PoiseStanceIntegration.impactHit(h.player, h.target, impact, Vec3.f_82478_);
        // The last value here is 0, so a player falls back to the general level 1 and gets no
        // level of its own.
        PoiseStanceIntegration.impactHit(h.player, h.target, new Impact(2, 20, false, false, 1, 0), Vec3.f_82478_);
        // Impact.NONE carries no punch, so it reaches acknowledgeHit instead of impactHit and is
        // recorded as a bare "hit".
        PoiseStanceIntegration.impactHit(h.target, h.player, Impact.NONE, Vec3.f_82478_);
        assertEquals(List.of("minecraft:zombie 2.0/20.0 true true 1", "minecraft:player 2.0/20.0 true true 3",
                "minecraft:player 2.0/20.0 false false 1", "minecraft:zombie hit"), got);
        // Common setup ran before the install: the lookup is handed over now, and reads a running cast.
        assertNull(castingPoise.apply(h.player));
        // Switches to battle mode, then into casting mode, and casts heal; five ticks in, the cast
        // is still running.
        h.run("key switch_mode down", "tick", "key switch_mode up", "key casting_mode down", "tick", "key casting_mode up",
                "/spellcraft cast heal", "tick 5");
        assertEquals(SpellPoise.profile(Spells.byId("heal")), castingPoise.apply(h.player));
        // Forty more ticks carry the cast past its end, so the lookup returns null again.
        h.run("tick 40");
        assertNull(castingPoise.apply(h.player));
    }
}
