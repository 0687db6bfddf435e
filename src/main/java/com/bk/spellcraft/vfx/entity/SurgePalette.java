/*
 * Maps each palette to the particle a surge's bead arc uses. There is only one palette, so
 * byOrdinal accepts only 0 and throws ArrayIndexOutOfBoundsException for any other byte.
 */
package com.bk.spellcraft.vfx.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;

/** The particle a surge's bead arc is drawn with. */
public enum SurgePalette {
    SPARK(ParticleTypes.f_123797_);

    private final ParticleOptions particle;

    SurgePalette(ParticleOptions particle) { this.particle = particle; }

    public static SurgePalette byOrdinal(byte ordinal) { return values()[ordinal]; }

    public ParticleOptions particle() { return particle; }
}
