/*
 * Lets other code read the particle engine's map of live particle queues, grouped by render type,
 * by casting the engine to this interface.
 */
package com.bk.spellcraft.mixin;

import java.util.Map;
import java.util.Queue;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the particle engine's live particles by render type (SpellParticlePass draws the NO_RENDER queue). */
@Mixin(value = ParticleEngine.class, remap = false)
public interface ParticleQueues {
    /**
     * The accessor returns the engine's own map, not a snapshot.
     */
    @Accessor("f_107289_")
    Map<ParticleRenderType, Queue<Particle>> spellcraft$queues();
}
