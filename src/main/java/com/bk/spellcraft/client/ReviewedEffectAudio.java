/*
 * Starts a client-side looping charge sound for a spell school that follows a supplied position.
 * The sound gets the caller's liveness test and a check that the client is still in the level it
 * started in.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.vfx.ReviewedSpellSounds;
import com.bk.spellcraft.vfx.flight.FadingLoopSound;
import com.bk.spellcraft.vfx.flight.School;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client-local looping charge sounds for spell effects.
 */
public final class ReviewedEffectAudio {

    /** Plays the school's charge loop at a moving position while {@code alive}
     *  holds and the client stays in the same level. */
    public static void loop(School school, BooleanSupplier alive, Supplier<Vec3> position) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel world = mc.f_91073_;
        SoundEvent sound = ReviewedSpellSounds.charge(ReviewedSpellSounds.school(school));
        // Nothing plays with no level loaded or when the school has no charge sound. The world
        // captured above is what the level check compares against later.
        if (world == null || sound == null) return;
        mc.m_91106_().m_120367_(new FadingLoopSound(sound, SoundSource.PLAYERS, alive, () -> mc.f_91073_ == world) {
            {
                // Poison and rot play at half volume, every other school at full.
                this.f_119573_ = school == School.POISON || school == School.ROT ? 0.5F : 1.0F;
                this.f_119574_ = 1.0F;
                // Runs in the instance initializer so the first position is set before the sound
                // is played.
                updatePosition();
            }

            @Override
            protected void updatePosition() {
                Vec3 at = position.get();
                this.f_119575_ = at.f_82479_;
                this.f_119576_ = at.f_82480_;
                this.f_119577_ = at.f_82481_;
            }
        });
    }

    private ReviewedEffectAudio() {}
}
