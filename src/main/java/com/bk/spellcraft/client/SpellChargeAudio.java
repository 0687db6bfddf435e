/*
 * Keeps at most one charge loop per entity id, driven by repeated accept calls. A positive tick
 * count extends the loop's deadline in level game time, and a zero or negative count marks it
 * ending. The loop's alive test holds while the entity lives and game time is below the shared
 * Pulse deadline. The client tick removes voices whose entity is no longer in the client's level,
 * or that have stopped.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.vfx.ReviewedSpellSounds;
import com.bk.spellcraft.vfx.flight.FadingLoopSound;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class SpellChargeAudio {

    private static final Map<Integer, Voice> VOICES = new HashMap<>();

    public static void accept(int entityId, String school, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        Voice existing = VOICES.get(entityId);
        // A non-positive count is a stop request. The voice is flagged ending and finished, and
        // left in the map for the tick sweep to remove.
        if (ticks <= 0) {
            if (existing != null) {
                existing.ending = true;
                existing.finish();
            }
            return;
        }
        // Nothing starts when there is no level, the id is not a living entity here, it is dead,
        // or the school has no charge sound.
        if (mc.f_91073_ == null || !(mc.f_91073_.m_6815_(entityId) instanceof LivingEntity entity)
                || !entity.m_6084_() || ReviewedSpellSounds.charge(school) == null) return;
        // A playing, non-ending voice for the same entity, level and school is kept, and only its
        // deadline moves.
        if (existing != null && existing.entity == entity
                && existing.entity.m_9236_() == mc.f_91073_ && !existing.m_7801_()
                && !existing.ending && existing.school.equals(school)) {
            // Example: at game time 1000 with ticks 20, until becomes 1020, so the alive test
            // holds through 1019.
            existing.pulse.until = mc.f_91073_.m_46467_() + ticks;
            return;
        }
        // Any other existing voice is told to finish before the new one takes its map slot.
        if (existing != null) existing.finish();
        existing = new Voice(entity, school, new Pulse(mc.f_91073_.m_46467_() + ticks));
        VOICES.put(entityId, existing);
        mc.m_91106_().m_120367_(existing);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        ClientLevel world = Minecraft.m_91087_().f_91073_;
        VOICES.entrySet().removeIf(entry -> {
            Voice voice = entry.getValue();
            // When no level is loaded, world is null, so every voice fails this test and is
            // removed.
            if (voice.entity.m_9236_() != world) {
                voice.finish();
                return true;
            }
            return voice.m_7801_();
        });
    }

    /**
     * Mutable deadline shared by reference with the voice's alive test, so a later accept can
     * extend a playing loop without restarting it.
     */
    private static final class Pulse {
        long until;

        Pulse(long until) {
            this.until = until;
        }
    }

    private static final class Voice extends FadingLoopSound {
        final LivingEntity entity;
        final String school;
        final Pulse pulse;
        boolean ending;

        Voice(LivingEntity entity, String school, Pulse pulse) {
            super(ReviewedSpellSounds.charge(school), SoundSource.PLAYERS,
                () -> entity.m_6084_() && entity.m_9236_().m_46467_() < pulse.until,
                () -> Minecraft.m_91087_().f_91073_ == entity.m_9236_());
            this.entity = entity;
            this.school = school;
            this.pulse = pulse;
            // Poison plays at half volume.
            this.f_119573_ = school.equals("poison") ? 0.5F : 1.0F;
            this.f_119574_ = 1.0F;
            this.f_119582_ = false;
            this.f_119580_ = SoundInstance.Attenuation.LINEAR;
            updatePosition();
        }

        @Override
        protected void updatePosition() {
            // ending latches once the entity dies or the deadline passes, so accept will not reuse
            // this voice after that.
            ending |= !entity.m_6084_() || entity.m_9236_().m_46467_() >= pulse.until;
            this.f_119575_ = entity.m_20185_();
            // The sound sits one block above the entity's position.
            this.f_119576_ = entity.m_20186_() + 1.0D;
            this.f_119577_ = entity.m_20189_();
        }
    }

    private SpellChargeAudio() {}
}
