/*
 * A client looping sound whose volume is scaled by a per-sound factor. It fades out smoothly once
 * finish is called or the active supplier turns false. Each tick runs updatePosition first, then
 * stops at once without fading if validWorld fails, and otherwise advances the fade.
 */
package com.bk.spellcraft.vfx.flight;

import java.util.function.BooleanSupplier;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Looping sound that fades out over RELEASE_TICKS once it is no longer active. */
public abstract class FadingLoopSound extends AbstractTickableSoundInstance {
    public static final int RELEASE_TICKS = 8;
    public static final float CHARGE_VOLUME = 0.50F;
    private final BooleanSupplier active;
    private final BooleanSupplier validWorld;
    /**
     * A value of -1 means no fade has begun; from 0 it counts fade ticks up to RELEASE_TICKS.
     */
    private int releaseTicks = -1;
    private float releaseVolume;
    private final float schoolVolume;

    protected FadingLoopSound(SoundEvent sound, SoundSource source,
            BooleanSupplier active, BooleanSupplier validWorld) {
        super(sound, source, SoundInstance.m_235150_());
        String id = sound.m_11660_().m_135815_();
        // The fire charge sound plays at 0.50, the glintstone one at 0.09 and any other sound at
        // 0.25, all applied through the m_7769_ override.
        schoolVolume = id.equals("reviewed.charge.fire") ? CHARGE_VOLUME
                : id.equals("reviewed.charge.glintstone") ? 0.09F : 0.25F;
        this.active = active; this.validWorld = validWorld;
        this.f_119578_ = true; this.f_119579_ = 0;
    }

    public final void finish() {
        // Repeat calls return early, so the fade keeps the volume captured on the first call.
        if (releaseTicks >= 0) return;
        releaseVolume = f_119573_; releaseTicks = 0;
    }

    @Override
    public float m_7769_() { return super.m_7769_() * schoolVolume; }

    public final float releaseProgress() {
        return releaseTicks < 0 ? -1F
                : Math.min(1F, releaseTicks / (float) RELEASE_TICKS);
    }

    /** Hook to move the sound each tick before it updates. */
    protected void updatePosition() {}

    @Override
    public final void m_7788_() {
        updatePosition();
        if (!validWorld.getAsBoolean()) { m_119609_(); return; }
        if (!active.getAsBoolean()) finish();
        if (releaseTicks >= 0) {
            float progress = Math.min(1F, ++releaseTicks / (float) RELEASE_TICKS);
            // This is a smoothstep curve. At fade tick 4 the progress is 0.5 and the volume falls
            // to half of releaseVolume; at tick 8 it reaches 0 and m_119609_ is called.
            f_119573_ = releaseVolume * (1F - progress * progress * (3 - 2 * progress));
            if (releaseTicks >= RELEASE_TICKS) m_119609_();
        }
    }
}
