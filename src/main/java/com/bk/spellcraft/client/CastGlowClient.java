/*
 * Keeps one Entry per entity id in LIT for the current client level. show creates, refreshes or
 * winds down an entry. onClientTick counts each entry down, draws its glow through Flight.handGlow
 * and samples the joint into the entry's CastingTrailPath, and onRenderLevel draws those paths as
 * ribbons. castingOf and blendOf read an entry for item model properties and return 0 once valid
 * fails. show, onClientTick and onLoggedOut call useWorld, as does onRenderLevel on a level
 * mismatch, so a level change stops all trails and empties the map.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.registry.SpellTags;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.SpellLore;
import com.bk.spellcraft.vfx.flight.Flight;
import com.bk.spellcraft.vfx.flight.FlightSpec;
import com.bk.spellcraft.vfx.flight.MarbleDraw;
import com.bk.spellcraft.vfx.flight.School;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Client-side hand glow of a casting entity: shown and hidden per entity, drawn every
 * client tick at the casting hand or staff tip, with a trailing ribbon rendered after
 * particles. The blend phase fades in and out over three client ticks.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "bks_spellcraft")
public final class CastGlowClient {
    private CastGlowClient() {
    }

    /**
     * Sets the length of both the fade-in and the fade-out; a stop request clamps ticksLeft to
     * this, so a stop never lasts more than three further ticks.
     */
    private static final int BLEND_TICKS = 3;

    private static final class Entry {
        int school;                // index into DRAWN
        /**
         * Counts ticks until removal; each show resets it and each client tick decrements it.
         */
        int ticksLeft;
        /**
         * Counts ticks since this entry was created; a refresh by show keeps the same entry, so
         * the fade-in is not replayed.
         */
        int age;
        /**
         * Clamped to 1..3 by show; it is passed to the glow and to the ribbon width.
         */
        int heat = 1;
        /**
         * Cleared by a stop request; the entry then lives out its fade-out with no glow and no
         * ribbon.
         */
        boolean emitting = true;
        /**
         * Rewritten on every glow call; the renderer reads it to pick the ribbon width.
         */
        boolean staff;
        LivingEntity owner;
        /**
         * Holds the stacks recorded by show, which equipmentMatches compares on every check.
         */
        ItemStack main;
        ItemStack off;
        /**
         * Serves as an identity token for trail.start; a new Entry brings a new token.
         */
        final Object attachment = new Object();
        final CastingTrailPath trail = new CastingTrailPath();
    }

    /**
     * Holds entries keyed by entity id, meaningful only for the level held in world.
     */
    private static final Map<Integer, Entry> LIT = new HashMap<>();
    private static ClientLevel world;

    private static final School[] DRAWN = {
            School.FIRE, School.WIND, School.FROST, School.BLOOD, School.ROT, School.HOLY,
            School.LIGHTNING, School.FRENZY, School.GLINT, School.DARK, School.POISON};
    private static final FlightSpec[] GLOW = new FlightSpec[DRAWN.length];
    static {
        // One hand-glow spec per drawn school.
        for (int i = 0; i < DRAWN.length; i++) {
            GLOW[i] = FlightSpec.of(DRAWN[i], FlightSpec.Tier.MID, 1.0F, 0.20F, 0, 0.0F, 0, 0);
        }
    }

    /**
     * Any change of level, including a change to null, stops every trail and empties LIT before
     * the new level is stored; a repeat call with the same level does nothing.
     */
    private static void useWorld(ClientLevel level) {
        if (world != level) {
            LIT.values().forEach(entry -> entry.trail.stop());
            LIT.clear();
            world = level;
        }
    }

    private static boolean equipmentMatches(Entry entry, LivingEntity living) {
        // Both stacks recorded by show must pass m_150942_ against the entity's current m_21205_
        // and m_21206_ stacks.
        return ItemStack.m_150942_(entry.main, living.m_21205_())
                && ItemStack.m_150942_(entry.off, living.m_21206_());
    }

    private static boolean valid(Entry entry, Entity entity) {
        // Requires the entry to belong to this exact entity object in the current level, so
        // another entity that reuses the id fails the owner check.
        return entry != null && entry.owner == entity && entity != null
                && entity.m_9236_() == world && !entity.m_213877_()
                && entry.owner.m_6084_()
                && equipmentMatches(entry, entry.owner);
    }

    public static void show(int entityId, int school, int ticks, int heat) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        useWorld(level);
        if (level == null) {
            return;
        }
        Entry previous = LIT.get(entityId);
        // A non-positive tick count is a stop request; the entry is kept so that blendOf can still
        // fade it out.
        if (ticks <= 0) {
            if (previous != null) {
                previous.emitting = false;
                previous.trail.stop();
                // For example, a ticksLeft of 40 becomes 3, while a ticksLeft of 2 stays 2.
                previous.ticksLeft = Math.min(previous.ticksLeft, BLEND_TICKS);
            }
            return;
        }
        // Out-of-range schools and ids that do not resolve to a LivingEntity are ignored, and any
        // existing entry is left as it is.
        if (school < 0 || school >= DRAWN.length
                || !(level.m_6815_(entityId) instanceof LivingEntity living)) {
            return;
        }
        IronProjectionOwnership.begin(living, null);
        Entry entry;
        // Reuse keeps age and the trail buffer, so a mid-cast refresh neither restarts the fade-in
        // nor breaks the ribbon. A school change, a stopped entry or an invalid entry gets a fresh
        // Entry instead.
        if (valid(previous, living) && previous.school == school && previous.emitting) {
            entry = previous;
        } else {
            if (previous != null) {
                previous.trail.stop();
            }
            entry = new Entry();
            entry.owner = living;
            entry.school = school;
            entry.main = living.m_21205_().m_41777_();
            entry.off = living.m_21206_().m_41777_();
            LIT.put(entityId, entry);
        }
        entry.ticksLeft = ticks;
        // For example, a heat of 0 becomes 1 and a heat of 5 becomes 3.
        entry.heat = Math.max(1, Math.min(3, heat));
        // For a reused entry, the same world, owner and attachment let start keep the buffered
        // samples.
        entry.trail.start(level, living, entry.attachment);
    }

    /** Animation pose channel: the 1-based index of the casting school, else 0. */
    public static int castingOf(Entity entity) {
        Entry entry = entity == null ? null : LIT.get(entity.m_19879_());
        // Returns the DRAWN index plus one, so index 6 (LIGHTNING) reads 7. The value stays
        // non-zero during the fade-out after emitting ends.
        return valid(entry, entity) && entry.ticksLeft > 0
                ? (entry.school + 1) : 0;
    }

    /** Transition phase: 1..3 while fading in, 4 while holding, the ticks left (3..1) while fading out. */
    public static int blendOf(Entity entity) {
        Entry entry = entity == null ? null : LIT.get(entity.m_19879_());
        if (valid(entry, entity) && entry.ticksLeft > 0) {
            int age = entry.age;
            // The fade-out takes precedence: an entry shown for 2 ticks returns 2 and then 1, and
            // never fades in.
            if (entry.ticksLeft <= BLEND_TICKS) {
                return entry.ticksLeft;
            }
            // With ticks set to 10, ages 0, 1 and 2 return 1, 2 and 3. The value then holds at 4
            // until ticksLeft drops to 3.
            return age < BLEND_TICKS ? age + 1 : 4;
        }
        return 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        useWorld(mc.f_91073_);
        // Ages and countdowns do not advance while there is no level or while m_91104_ returns
        // true.
        if (world == null || mc.m_91104_()) {
            return;
        }
        Iterator<Map.Entry<Integer, Entry>> iterator = LIT.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Entry> mapEntry = iterator.next();
            Entry e = mapEntry.getValue();
            // The id is resolved again each tick, so a removed or replaced entity drops its entry;
            // iterator.remove lets entries be dropped while LIT is being iterated.
            if (!valid(e, world.m_6815_(mapEntry.getKey())) || e.ticksLeft <= 0) {
                e.trail.stop();
                iterator.remove();
                continue;
            }
            if (e.emitting) {
                glow(e.owner, e);
            }
            // Both counters advance even after emitting ends, which drives blendOf's fade-out. For
            // example, an entry shown with ticks set to 2 glows on two ticks and is removed at the
            // end of the second.
            e.age++;
            if (--e.ticksLeft <= 0) {
                e.trail.stop();
                iterator.remove();
            }
        }
    }

    private static void glow(LivingEntity living, Entry entry) {
        ItemStack main = living.m_21205_();
        ItemStack off = living.m_21206_();
        // An action hand from the greatbow or lightning-spear visuals takes priority; only when
        // neither gives one does StaffGlowAnchors pick the hand from the held stacks.
        Spell.CastHand actionHand = GreatbowCastVisual.projectionHand(living);
        if (actionHand == null) {
            actionHand = LightningSpearCastVisual.hand(living, 1.0F);
        }
        boolean leftHand = actionHand != null
                ? actionHand == Spell.CastHand.LEFT
                : StaffGlowAnchors.usesLeftHand(main, off);
        // Staff anchors apply only when no action hand is set and the chosen hand's stack carries
        // the STAVES tag.
        boolean staff = actionHand == null
                && (leftHand ? off : main).m_204117_(SpellTags.STAVES);
        entry.staff = staff;
        StaffGlowAnchors.Anchor anchor = staff
                ? StaffGlowAnchors.forStack(leftHand ? off : main, leftHand)
                : StaffGlowAnchors.HAND;
        Vec3 view = living.m_20154_();
        Vec3 p = null;
        Vec3[] jointPoint = jointPoint(living, leftHand, anchor);
        Vec3 forward;
        if (jointPoint != null) {
            p = jointPoint[0];
            forward = jointPoint[1];
            // Joint positions feed the trail together with the level's game time. A tick without a
            // joint clears the trail, so the ribbon restarts instead of bridging the gap.
            entry.trail.sample(p, world.m_46467_());
        } else {
            forward = view;
            entry.trail.clear();
        }
        if (p == null) {
            // The fallback offsets the point from the eyes along forward and along a horizontal
            // side vector, mirrored for the left hand. With forward (0,0,1), the right hand and
            // eyes at (0,1.6,0), the hand point is (-0.3,1.35,0.45).
            Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_)
                    .m_82541_().m_82490_(leftHand ? -1.0D : 1.0D);
            Vec3 eye = living.m_146892_();
            p = staff
                ? eye.m_82549_(forward.m_82490_(1.05D)).m_82549_(right.m_82490_(0.22D))
                    .m_82520_(0.0D, -0.05D, 0.0D)
                : eye.m_82549_(forward.m_82490_(0.45D)).m_82549_(right.m_82490_(0.3D))
                    .m_82520_(0.0D, -0.25D, 0.0D);
        }
        // GLOW and DRAWN share indices, so entry.school selects this school's spec.
        Flight.handGlow(GLOW[entry.school], p, forward, entry.heat, staff);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Ribbons are drawn only at the AFTER_PARTICLES stage, and not at all when no entry
        // exists.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || LIT.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // On a level mismatch the map is reset and this frame draws nothing.
        if (mc.f_91073_ == null || mc.f_91073_ != world) {
            useWorld(mc.f_91073_);
            return;
        }
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Vec3 camera = event.getCamera().m_90583_();
        // For example, game time 13 gives 6 % 4 = 2, so the frame index steps through 0..3 and
        // changes every second tick.
        int frame = (int) (world.m_46467_() / 2L) % 4; // 2-tick film cadence
        boolean queued = false;
        for (Entry entry : LIT.values()) {
            // Skips fading-out entries, invalid entries and owners whose m_20238_ value from the
            // camera exceeds 64 * 64 = 4096.
            if (!entry.emitting
                    || !valid(entry, world.m_6815_(entry.owner.m_19879_()))
                    || entry.owner.m_20238_(camera) > 64.0D * 64.0D) {
                continue;
            }
            List<Vec3> path = entry.trail.points(event.getPartialTick());
            if (path.size() < 2) {
                continue;
            }
            MarbleDraw.ribbon(event.getPoseStack(), buffers, DRAWN[entry.school], path, camera,
                    CastingTrailPath.width(entry.staff, entry.heat), frame, CastingTrailPath.ALPHA);
            queued = true;
        }
        if (queued) {
            // The buffers are ended once, after all ribbons are queued, and only if at least one
            // was queued.
            buffers.m_109911_();
        }
    }

    private static Vec3[] jointPoint(LivingEntity living, boolean leftHand,
                                     StaffGlowAnchors.Anchor anchor) {
        try {
            LivingEntityPatch patch = EpicFightCapabilities
                    .getEntityPatch(living, LivingEntityPatch.class);
            if (patch == null || patch.getArmature() == null || patch.getClientAnimator() == null) {
                return null;
            }
            // The joint, Tool_L or Tool_R, follows the chosen hand. A missing patch, armature,
            // animator, joint or pose returns null, so glow falls back to the eye-based position.
            Joint joint = patch.getArmature().searchJointByName(leftHand ? "Tool_L" : "Tool_R");
            Pose pose = patch.getClientAnimator().getPose(1.0F);
            if (joint == null || pose == null) {
                return null;
            }
            Vec3 origin = living.m_20318_(1.0F);
            // Places the model at the m_20318_ position, turns it 180 degrees about Y and applies
            // the patch's model matrix; the joint's bound transform for the pose is then put in
            // front of that.
            var model = OpenMatrix4f.createTranslation((float) origin.f_82479_,
                            (float) origin.f_82480_, (float) origin.f_82481_)
                    .rotateDeg(180.0F, Vec3f.Y_AXIS)
                    .mulBack(patch.getModelMatrix(1.0F));
            model = patch.getArmature().getBindedTransformFor(pose, joint).mulFront(model);
            Vec3 point = OpenMatrix4f.transform(model, anchor.point());
            Vec3 tip = OpenMatrix4f.transform(model, anchor.point().m_82549_(anchor.direction()));
            // Forward is the anchor direction carried through the same matrix, taken as the
            // difference of two transformed points.
            Vec3 forward = tip.m_82546_(point);
            if (!Double.isFinite(point.f_82479_) || !Double.isFinite(point.f_82480_)
                    || !Double.isFinite(point.f_82481_)
                    || !Double.isFinite(forward.m_82556_())) {
                return null;
            }
            return new Vec3[] {
                    point,
                    forward.m_82556_() < 1.0E-6D ? living.m_20154_() : forward.m_82541_()
            };
        } catch (RuntimeException unavailablePose) {
            return null;
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logging out stops every trail and drops all entries.
        useWorld(null);
    }

    /** Lore school for an ordinal; GLINTSTONE when the ordinal is out of range. */
    static SpellLore.School lore(int ordinal) {
        SpellLore.School[] schools = SpellLore.School.values();
        // For example, an ordinal of -1 or of values().length both give GLINTSTONE.
        return ordinal < 0 || ordinal >= schools.length
                ? SpellLore.School.GLINTSTONE : schools[ordinal];
    }
}
