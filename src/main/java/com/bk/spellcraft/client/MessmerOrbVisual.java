package com.bk.spellcraft.client;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.AnimatedCastPoint;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.vfx.client.VfxRenderTypes;
import com.bk.spellcraft.vfx.flight.Flight;
import com.bk.spellcraft.vfx.flight.FlightSpec;
import com.bk.spellcraft.vfx.flight.MarbleDraw;
import com.bk.spellcraft.vfx.flight.PageSpells;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Client-side visual for the Messmer's Orb: while a player's cast animation
 * plays a stage of the spell's plan, the orb is drawn at the casting hand,
 * its held trail is fed each tick, and a flight sound follows it while it
 * moves.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class MessmerOrbVisual {
    /**
     * The spell id whose stage plans decide whether a cast animation shows the orb.
     */
    private static final String SPELL = "messmers_orb";
    // The orb uses the fireball row's flight spec.
    private static final FlightSpec BODY = PageSpells.row("fireball").spec();

    /**
     * Keyed by entity id. Entries are rebuilt from the scan every client tick, and render only
     * reads them.
     */
    private static final Map<Integer, Held> HELD = new HashMap<>();
    /**
     * The level that HELD belongs to. Render refuses to draw when the client's level differs from
     * it.
     */
    private static ClientLevel world;

    /** One frame's orb state sampled from the cast animation: stage, time
     *  into the cast, the hand's point and its aim direction. */
    private record Pose(Spell.CastHand hand, SourceStages.Stage stage, boolean preparation, boolean charged,
            boolean linking, float time, Vec3 point, Vec3 direction) {
        // Light casts show the orb until 1.35s, charged casts until 3.35s.
        boolean visible() { return preparation || time < (charged ? 3.35F : 1.35F); }
        // Grows from a quarter size to full over the first second (charged casts start later and end larger).
        float scale() {
            // Worked example: a light cast at 0.5s gives 0.25 + 0.75 * 0.5 = 0.625. A charged cast
            // at 1.0s gives 0.25 + 0.75 * 0.4667 = 0.6, then 0.6 * 1.35 = 0.81.
            float grow = 0.25F + 0.75F * Mth.m_14036_(time - (charged ? 0.53333336F : 0.0F), 0.0F, 1.0F);
            // During preparation the orb stays at quarter size whatever the time.
            return preparation ? 0.25F : grow * (charged ? 1.35F : 1.0F);
        }
        // The window in which the orb counts as flying.
        boolean flying() { return !linking && !preparation && time >= (charged ? 1.8F : 0.25F) && time < (charged ? 2.4F : 0.7F); }
    }

    /** One held orb per player: its trail history, last sampled stage and
     *  time, flight flag, flight sound and the caster's previous position. */
    private static final class Held {
        final LivingEntity entity;
        final List<Vec3> history = new ArrayList<>();
        SourceStages.Stage stage;
        float time;
        boolean flight;
        FlightVoice voice;
        int emittedTicks;
        Vec3 previousEntityPosition;   // null = first sighting

        Held(LivingEntity entity) { this.entity = entity; }

        /**
         * Stops flying and lets the sound fade out. The history and the voice reference are left
         * for the caller to reset.
         */
        void end() {
            flight = false;
            if (voice != null) voice.finish();
        }
    }
    private MessmerOrbVisual() {}

    /** The orb's flight sound: follows the orb and fades out when the flight ends. */
    private static final class FlightVoice extends AbstractTickableSoundInstance {
        private static final float VOLUME = 0.25F;
        final Held orb;
        boolean ending;
        int fadeTicks;

        FlightVoice(Held orb) {
            super(SoundEvents.f_11886_, SoundSource.PLAYERS, SoundInstance.m_235150_());
            this.orb = orb;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = false;
            this.f_119573_ = VOLUME;
            this.f_119574_ = 0.7F;
            this.f_119580_ = SoundInstance.Attenuation.LINEAR;
            updatePosition();
        }

        void finish() { ending = true; }

        void updatePosition() {
            // The sound follows the newest trail point at index 0. Before any point exists it
            // falls back to the caster's position.
            Vec3 c = orb.history.isEmpty() ? orb.entity.m_20182_() : orb.history.get(0);
            this.f_119575_ = c.f_82479_; this.f_119576_ = c.f_82480_; this.f_119577_ = c.f_82481_;
        }

        @Override
        public void m_7788_() {
            // Once the client is in another level the sound stops at once, with no fade.
            if (Minecraft.m_91087_().f_91073_ != orb.entity.m_9236_()) { m_119609_(); return; }
            updatePosition();
            // The voice never resumes. A later flight replaces it with a new voice.
            if (!orb.flight || !orb.entity.m_6084_()) finish();
            // Fade out over four ticks once ending.
            if (ending) {
                // Example: the volume steps 0.1875, 0.125, 0.0625 and 0 over ticks 1 to 4, then
                // the sound stops.
                this.f_119573_ = VOLUME * Math.max(0.0F, 1.0F - ++fadeTicks / 4.0F);
                if (fadeTicks >= 4) m_119609_();
            }
        }
    }

    // ============ client tick: sample, trail, sound ============

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Entity ids only identify a player within one level. On a level change every orb is
        // dropped and its sound is finished.
        if (world != mc.f_91073_) {
            HELD.values().forEach(Held::end);
            HELD.clear();
            world = mc.f_91073_;
        }
        // While the game is paused nothing is sampled, so trails and flight flags keep their last
        // state.
        if (world == null || mc.m_91104_()) return;

        // Only players that pass this tick's checks set the flag back to true.
        for (Held h : HELD.values()) h.flight = false;   // rebuilt by the scan
        final HashSet<Integer> seen = new HashSet<>();

        for (AbstractClientPlayer player : world.m_6907_()) {
            if (!player.m_6084_()) continue;
            // Partial 1.0 samples the pose at the end of this tick.
            Pose pose = sample(player, 1.0F);
            if (pose == null || !pose.visible()) continue;

            seen.add(player.m_19879_());
            Held h = HELD.computeIfAbsent(player.m_19879_(), k -> new Held(player));
            // Time running backwards within the same stage means a new cast: start over.
            if (h.stage == pose.stage && pose.time + 0.01F < h.time) {
                h.end();
                h.history.clear();
                // Cleared after end() so the fading voice is not reused by the next flight.
                h.voice = null;
                h.previousEntityPosition = null;
                h.emittedTicks = 0;
            }
            h.stage = pose.stage;
            h.time = pose.time;

            // prev is last tick's point, so the velocity passed on is one tick's displacement. It
            // is zero on the first sample.
            final Vec3 prev = h.history.isEmpty() ? pose.point : h.history.get(0);
            h.history.add(0, pose.point);
            // The first point is stored twice so the trail always has at least two points.
            if (h.history.size() == 1) h.history.add(pose.point);
            while (h.history.size() > BODY.ribbon()) h.history.remove(h.history.size() - 1);

            // emittedTicks counts ticks since the cast started. It restarts at 0 on a new cast.
            Flight.heldTrail(BODY, h.history, pose.direction, pose.point.m_82546_(prev), h.emittedTicks++,
                player.m_19879_(), pose.point, pose.scale());

            Vec3 pos = player.m_20182_();
            // Travel is zero on first sighting, so a player never counts as flying on the first
            // tick.
            Vec3 travel = h.previousEntityPosition == null ? Vec3.f_82478_ : pos.m_82546_(h.previousEntityPosition);
            h.previousEntityPosition = pos;
            // Flying only while airborne and actually moving; the bounded
            // travel test ignores teleports and respawns.
            h.flight = pose.flying() && !player.m_20096_()
                && travel.m_165925_() > 1.0E-6 && travel.m_82556_() < 16.0D;
            if (h.flight) {
                // A stopped or fading voice is never revived. A fresh one is started instead.
                if (h.voice == null || h.voice.m_7801_() || h.voice.ending) {
                    h.voice = new FlightVoice(h);
                    mc.m_91106_().m_120367_(h.voice);
                }
            } else if (h.voice != null) h.voice.finish();
        }

        // Players no longer casting end their orbs.
        HELD.entrySet().removeIf(entry -> {
            // Players not seen this tick (dead, gone, or no longer casting) lose their orb and
            // sound.
            if (seen.contains(entry.getKey())) return false;
            entry.getValue().end();
            return true;
        });
    }

    /** The orb's pose at this partial tick, or null when no cast layer is
     *  playing a stage of the spell's plan. */
    private static Pose sample(LivingEntity entity, float partial) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.getClientAnimator() == null) return null;

        // The first hand in HANDS order with a matching cue wins.
        for (Spell.CastHand hand : CastVisualLayers.HANDS) {
            // A null plan means the spell has no plan for this hand.
            var plan = SourceStages.of(SPELL, hand == Spell.CastHand.RIGHT);
            if (plan == null) continue;
            for (int layer = 0; layer < CastVisualLayers.COUNT; layer++) {
                Layer l = CastVisualLayers.at(patch.getClientAnimator(), layer);
                if (l.isOff()) continue;
                AnimationPlayer player = l.animationPlayer;
                if (player == null || player.isEnd()) continue;
                if (!(player.getRealAnimation() instanceof AnimationManager.AnimationAccessor<?> accessor)) continue;
                SourceStages.Cue cue = SourceStages.cue(accessor);
                if (cue == null || !plan.stages().containsValue(cue.stage())) continue;
                // No orb while the cast is owned by an iron projection.
                if (IronProjectionOwnership.ownsCast(entity)) return null;
                SourceStages.Stage stage = cue.stage();
                boolean linking = player.getAnimation().get().isLinkAnimation();
                // Link animations don't advance the cast time.
                float elapsed = linking ? 0.0F : Mth.m_14179_(partial, player.getPrevElapsedTime(), player.getElapsedTime());
                float time = cue.offset() + elapsed;
                // While the charge animation plays, time cannot pass the stage's hold point.
                if (player.getRealAnimation().equals(stage.charge())) time = Math.min(time, stage.holdAt());
                // While the hold animation plays, time is pinned to the stage's release value,
                // floored at zero.
                if (player.getRealAnimation().equals(stage.hold())) time = Math.max(0.0F, stage.release());
                Optional<Vec3> point = AnimatedCastPoint.of(entity, hand, Vec3.f_82478_, partial);
                Optional<Vec3> tip = AnimatedCastPoint.of(entity, hand, new Vec3(0.0D, 0.0D, -1.0D), partial);
                // Both hand points are needed to build a position and an aim.
                if (point.isEmpty() || tip.isEmpty()) return null;
                // Aim is the hand's forward axis; a degenerate basis yields no pose.
                Vec3 aim = tip.get().m_82546_(point.get());
                if (aim.m_82556_() < 1.0E-8D) return null;
                // The "launch" stage counts as preparation and the "fire" stage as charged. Any
                // other stage in the plan is a light cast.
                return new Pose(hand, stage, stage == plan.stage("launch"), stage == plan.stage("fire"), linking, time,
                    point.get(), aim.m_82541_());
            }
        }
        return null;
    }

    // ============ render: the held orb ============

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Orbs are drawn only after particles, and only when the tick has registered one.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || HELD.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91073_ != world) return;    // stale tick state must not draw

        float partial = event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        for (Held h : HELD.values()) {
            if (!h.entity.m_6084_()) continue;
            // Re-sampled at the frame's partial tick so the orb moves smoothly between ticks. HELD
            // only decides which entities are drawn.
            Pose pose = sample(h.entity, partial);
            if (pose == null || !pose.visible()) continue;
            if (camera.m_82557_(pose.point) > 64.0D * 64.0D) continue;

            float body = BODY.bodyL() * pose.scale();
            // The cast time in ticks. For example, 0.5s gives 10, and halo frame (10 / 2) % 4 = 1.
            float clock = Math.max(0.0F, pose.time * 20.0F);
            // The pose stack is camera-relative, so the orb is translated by its offset from the
            // camera.
            Vec3 offset = pose.point.m_82546_(camera);
            // Each orb's translation is pushed and popped so it does not leak into the next orb.
            stack.m_85836_();
            stack.m_85837_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
            // Halo frame cycles through four frames as the cast ages.
            MarbleDraw.halo(stack, buffers, BODY.school(), Vec3.f_82478_, 1.1F * body, (int) (clock / 2.0F) % 4, 1.0F);
            MarbleDraw.figure(stack, buffers.m_6299_(VfxRenderTypes.m_110451_()), BODY.school(), BODY.figure(),
                BODY.bodyL() * pose.scale(), BODY.sx(), BODY.tilt(), pose.direction,
                clock / 2.0F, 0.0F, 1.0F);
            stack.m_85849_();
        }
        // The batch is flushed once, after all orbs are drawn.
        buffers.m_109911_();
    }
}
