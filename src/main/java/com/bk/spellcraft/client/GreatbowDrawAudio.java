/*
 * Plays a draw sound for each living entity that GreatbowCastVisual is currently sampling in a
 * greatbow cast. Each client tick, the entities are scanned and a Draw is kept per entity id, and
 * that Draw's GreatbowDrawCue decides when a new sound starts. A sound fades once the stage time
 * reaches release, its entity drops out of sampling, its entity is replaced, or the client level
 * changes. Each Voice follows its entity, ends itself after 40 ticks, and always stops through a
 * four-tick volume fade.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.spell.GreatbowDrawCue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Plays the greatbow draw sound for players in the draw stage and fades it out at release. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class GreatbowDrawAudio {
    private GreatbowDrawAudio() {}
    /**
     * Keyed by entity id; the stored entity reference lets the tick notice when a different entity
     * object takes over an id.
     */
    private static final Map<Integer, Draw> DRAWS = new HashMap<>();
    /**
     * The level seen on the last tick; when the client's level differs, every sound is faded and
     * the map is cleared.
     */
    private static ClientLevel world;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Work happens once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (world != mc.f_91073_) { DRAWS.values().forEach(Draw::finish); DRAWS.clear(); world = mc.f_91073_; }
        // Nothing is sampled while there is no level or while m_91104_ holds, and entries stay in
        // place so their sounds are not cut off.
        if (world == null || mc.m_91104_()) return;
        // Ids sampled this tick; after the loop, any entry not in this set is finished and
        // removed.
        HashSet<Integer> seen = new HashSet<>();
        for (var entity : world.m_6907_()) {
            if (!entity.m_6084_()) continue;
            var pose = GreatbowCastVisual.sample(entity, 1.0F);
            if (pose == null) continue;
            seen.add(entity.m_19879_());
            Draw draw = DRAWS.get(entity.m_19879_());
            // A missing entry or a different entity under the same id starts a fresh Draw, and the
            // old one's sound is faded first.
            if (draw == null || draw.entity != entity) {
                if (draw != null) draw.finish();
                draw = new Draw(entity);
                DRAWS.put(entity.m_19879_(), draw);
            }
            // When the cue reports a new draw, any sound still playing is faded before a new Voice
            // is started, so sounds for one entity do not stack.
            if (draw.cue.update(pose.clip(), pose.hand().ordinal(), pose.time(), pose.release(), pose.linking())) {
                draw.finish();
                draw.voice = new Voice(entity);
                mc.m_91106_().m_120367_(draw.voice);
            }
            // Reaching release fades the sound, but the Draw is kept so its cue keeps state until
            // the entity stops being sampled.
            if (pose.time() >= pose.release()) draw.finish();
        }
        for (var i = DRAWS.entrySet().iterator(); i.hasNext();) {
            var e = i.next();
            if (!seen.contains(e.getKey())) { e.getValue().finish(); i.remove(); }
        }
    }

    /**
     * Pairs an entity with its cue state and the most recent sound started for it.
     */
    private static final class Draw {
        final LivingEntity entity;
        final GreatbowDrawCue cue = new GreatbowDrawCue();
        Voice voice;
        Draw(LivingEntity entity) { this.entity = entity; }
        /**
         * Does nothing when no sound has been started yet.
         */
        void finish() { if (voice != null) voice.finish(); }
    }

    private static final class Voice extends AbstractTickableSoundInstance {
        private final LivingEntity entity;
        /**
         * fade is -1 until finish is called and then counts the fade ticks, and age counts every
         * tick the sound has been alive.
         */
        private int fade = -1, age;
        Voice(LivingEntity entity) {
            super(SoundEvents.f_11842_, SoundSource.PLAYERS, SoundInstance.m_235150_());
            // Starts at volume .45 and pitch 1 with linear attenuation and no looping, and its
            // position is set right away so the first frame plays at the entity.
            this.entity = entity; f_119573_ = .45F; f_119574_ = 1F; f_119578_ = false; f_119582_ = false;
            f_119580_ = Attenuation.LINEAR; position();
        }
        /**
         * Only the first call starts the fade; later calls leave a running fade as it is.
         */
        void finish() { if (fade < 0) fade = 0; }
        /**
         * The sound sits one block above the entity's base position.
         */
        private void position() { f_119575_ = entity.m_20185_(); f_119576_ = entity.m_20186_() + 1.0; f_119577_ = entity.m_20189_(); }
        @Override public void m_7788_() {
            // If the entity's level is no longer the client's level, the sound stops at once and
            // skips the fade.
            if (Minecraft.m_91087_().f_91073_ != entity.m_9236_()) { m_119609_(); return; }
            position();
            // Death or 40 ticks of age starts the fade, so a sound ends even if no release is
            // seen.
            if (!entity.m_6084_() || ++age >= 40) finish();
            if (fade >= 0) {
                // Volume drops in four steps from .45: fade 1 gives .3375, 2 gives .225, 3 gives
                // .1125, and 4 gives 0, at which point the sound is stopped.
                f_119573_ = .45F * Math.max(0, 1 - ++fade / 4F);
                if (fade >= 4) m_119609_();
            }
        }
    }
}
