/*
 * Ties a spell library, reached only through reflection, to Epic Fight animations, so that a
 * mapped spell's cast is timed by a played animation clip instead of the library's own countdown.
 * register probes the library once and hooks its pre-cast and on-cast events. before records a
 * Casting for each player in ACTIVE, cast marks the spell as emitted, and allowNativeTick takes
 * the library's magic data, plays the clip and decides when the native tick may run. The player
 * tick handler retires finished or stale entries, while cancel and discard end them early. A
 * reflective failure calls disable, which winds down every tracked cast and turns the adapter off.
 */
package com.bk.spellcraft.compat.irons;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.client.IronCastingInput;
import com.bk.spellcraft.compat.SpellPoise;
import com.bk.spellcraft.gameasset.IronMotionScope;
import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.gameasset.SpellAnimations;
import com.bk.spellcraft.network.ChargeSoundPacket;
import com.bk.spellcraft.power.CastingPoiseProfile;
import com.bk.spellcraft.spell.CastRelease;
import com.bk.spellcraft.spell.CastingMode;
import com.bk.spellcraft.spell.ChargeTracker;
import com.bk.spellcraft.spell.SourceCasting;
import com.bk.spellcraft.spell.StreamChannel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public final class IronCastingAnimations {
    /**
     * Package prefix for every reflective lookup; register also rewrites it to reach the
     * MagicManager class.
     */
    private static final String API = "io.redspace.ironsspellbooks.api.";
    /**
     * One tracked cast per player UUID. Entries are added only in before and removed through
     * discard or the clip-end path in tick.
     */
    private static final Map<UUID, Casting> ACTIVE = new HashMap<>();
    /**
     * Stays null when the library is absent, and every public entry point checks it before using
     * reflection.
     */
    private static Access access;
    private static boolean initialized;
    private static boolean disabled;
    /**
     * True only when the MagicManager carries the marker method. Without it, no Casting is ever
     * recorded and ownsEfisMotion answers false.
     */
    private static boolean clockHook;
    /**
     * Optional predicates from an extra tracker class; both stay null when that class is absent,
     * which makes excluded always false.
     */
    private static Method skillCast;
    private static Method skillAttempt;

    /**
     * Per-player state for one animation-timed cast. The flags move forward in order: began when
     * the first clip is played, ready once the release time is reached, and emitted when the
     * on-cast event fires for the same spell.
     */
    private static final class Casting {
        final ServerPlayer player;
        final String spell;
        final String preset;
        final String soundSchool;
        final SourceStages.Plan plan;
        final ServerLevel level;
        final boolean continuous;
        final ItemStack main;
        final ItemStack off;
        final long observedTick;
        /**
         * The clip currently being played; it changes at the entry-to-normal handoff and at the
         * continuous loop handoff.
         */
        AnimationManager.AnimationAccessor<? extends StaticAnimation> currentClip;
        SourceStages.Stage stage;
        boolean began;
        /**
         * True while a distinct launch stage is still playing before the normal stage.
         */
        boolean entry;
        boolean ready;
        boolean emitted;
        boolean completed;

        Casting(ServerPlayer player, String spell, String requestedPreset, SourceStages.Plan plan,
                boolean continuous, String school) {
            this.player = player;
            this.spell = spell;
            this.preset = requestedPreset;
            this.plan = plan;
            this.continuous = continuous;
            this.soundSchool = soundSchool(school);
            level = player.m_284548_();
            observedTick = level.m_46467_();
            main = player.m_21205_().m_41777_();
            off = player.m_21206_().m_41777_();
            SourceStages.Stage lead = plan.stage("launch");
            // Entry is used only if the plan has a launch stage with no release point (negative),
            // a positive handoff, and a logical name different from the normal stage. Otherwise
            // the cast starts directly on the normal stage.
            entry = lead != null && lead.release() < 0F && lead.handoff() > 0F
                    && !lead.logical().equals(plan.normalStage().logical());
            stage = entry ? lead : plan.normalStage();
            currentClip = stage.full();
        }

        boolean valid() {
            // Because && binds tighter than ||, the last clause reads as (emitted and not
            // continuous) or (both held stacks still match the values captured at construction),
            // so a finished one-shot cast survives item changes. The age limit compares level game
            // time with observedTick.
            return !player.m_213877_() && eligible(player) && player.m_284548_() == level
                    && level.m_46467_() - observedTick < 1200L
                    && (emitted && !continuous || ItemStack.m_150942_(main, player.m_21205_())
                    && ItemStack.m_150942_(off, player.m_21206_()));
        }
    }

    /**
     * Method and field handles resolved once by probe; each wrapper below passes their reflective
     * exceptions on to the caller.
     */
    private record Access(Class<? extends Event> before, Class<? extends Event> cast,
            Method preSpell, Method castSpell, Method cancelPre, Method getSpell, Method getType,
            Method getSchool, Method schoolId, Method magicData, Method casting, Method castingId,
            Method castingLevel, Method complete, Method reset, Method startAnimation,
            Method finishAnimation, Method playerAnimation, Field remaining) {
        /**
         * Classes are loaded without initializing them. A missing class throws
         * ClassNotFoundException, and a missing method or field throws another
         * ReflectiveOperationException; register handles these two cases differently.
         */
        static Access probe() throws ReflectiveOperationException {
            ClassLoader loader = IronCastingAnimations.class.getClassLoader();
            Class<?> pre = Class.forName(API + "events.SpellPreCastEvent", false, loader);
            Class<?> cast = Class.forName(API + "events.SpellOnCastEvent", false, loader);
            Class<?> registry = Class.forName(API + "registry.SpellRegistry", false, loader);
            Class<?> spell = Class.forName(API + "spells.AbstractSpell", false, loader);
            Class<?> school = Class.forName(API + "spells.SchoolType", false, loader);
            Class<?> data = Class.forName(API + "magic.MagicData", false, loader);
            // The remaining cast duration is private, so it is opened here; allowNativeTick writes
            // zero to it when a one-shot cast reaches its release point.
            Field remaining = data.getDeclaredField("castDurationRemaining");
            remaining.setAccessible(true);
            return new Access(pre.asSubclass(Event.class), cast.asSubclass(Event.class),
                    pre.getMethod("getSpellId"), cast.getMethod("getSpellId"),
                    pre.getMethod("setCanceled", boolean.class), registry.getMethod("getSpell", String.class),
                    spell.getMethod("getCastType"), spell.getMethod("getSchoolType"),
                    school.getMethod("getId"), data.getMethod("getPlayerMagicData", LivingEntity.class),
                    data.getMethod("isCasting"), data.getMethod("getCastingSpellId"),
                    data.getMethod("getCastingSpellLevel"), spell.getMethod("onServerCastComplete",
                    Level.class, int.class, LivingEntity.class, data, boolean.class),
                    data.getMethod("resetCastingState"), spell.getMethod("getCastStartAnimation"),
                    spell.getMethod("getCastFinishAnimation"), Class.forName(API + "util.AnimationHolder",
                    false, loader).getMethod("getForPlayer"), remaining);
        }

        Object spell(String id) throws ReflectiveOperationException {
            return getSpell.invoke(null, id);
        }

        String type(Object spell) throws ReflectiveOperationException {
            return getType.invoke(spell).toString();
        }

        String school(Object spell) throws ReflectiveOperationException {
            return schoolId.invoke(getSchool.invoke(spell)).toString();
        }

        /**
         * Picks the start or finish animation holder and turns the player animation into a string,
         * falling back to "none" when the Optional is empty.
         */
        String motion(Object spell, boolean finish) throws ReflectiveOperationException {
            Object holder = (finish ? finishAnimation : startAnimation).invoke(spell);
            Optional<?> value = (Optional<?>) playerAnimation.invoke(holder);
            return value.isPresent() ? value.get().toString() : "none";
        }
    }

    private IronCastingAnimations() {}

    /**
     * Idempotent: the initialized flag is set before probing, so a failed probe is never retried.
     */
    public static void register() {
        if (initialized) return;
        initialized = true;
        try {
            access = Access.probe();
            // The replace turns "io.redspace.ironsspellbooks.api." into
            // "io.redspace.ironsspellbooks.capabilities.magic.", giving the MagicManager class
            // name.
            Class<?> manager = Class.forName(API.replace("api.", "capabilities.magic.")
                    + "MagicManager", false, IronCastingAnimations.class.getClassLoader());
            clockHook = Arrays.stream(manager.getDeclaredMethods()).anyMatch(m ->
                    m.getName().contains("bks_spellcraft$animationClock"));
            if (hasClass("com.dhaseal.efmissfix.SkillCastTracker")) {
                Class<?> tracker = Class.forName("com.dhaseal.efmissfix.SkillCastTracker",
                        false, IronCastingAnimations.class.getClassLoader());
                skillCast = tracker.getMethod("isSkillCast", Player.class);
                skillAttempt = tracker.getMethod("isAttempting", Player.class);
            }
            // Pre-cast listens at HIGHEST so it can cancel before other handlers act, and on-cast
            // listens at LOWEST. Neither receives events that are already canceled.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false,
                    access.before, IronCastingAnimations::before);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false,
                    access.cast, IronCastingAnimations::cast);
            // Registers the static @SubscribeEvent handlers for tick, logout and respawn.
            MinecraftForge.EVENT_BUS.register(IronCastingAnimations.class);
            SpellCraftMod.LOGGER.info("SpellCraft Iron animation release clock: {}",
                    clockHook ? "enabled" : "unsupported Iron signature; native casting retained");
        } catch (ClassNotFoundException absent) {
            // An absent library is a normal case: the adapter stays inactive but is not marked
            // disabled.
            access = null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
        }
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name, false, IronCastingAnimations.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException absent) {
            return false;
        }
    }

    /**
     * Short-circuits, so isAttempting is invoked only when isSkillCast returns false.
     */
    private static boolean excluded(Player player) throws ReflectiveOperationException {
        return skillCast != null && ((Boolean) skillCast.invoke(null, player)
                || (Boolean) skillAttempt.invoke(null, player));
    }

    private static boolean eligible(Player p) {
        return p.m_6084_() && !p.m_5833_() && CastingMode.battleMode(p);
    }

    /**
     * Only server-side players count; a non-player event or a client entity gives null.
     */
    private static ServerPlayer player(Event e) {
        return e instanceof PlayerEvent pe && pe.getEntity() instanceof ServerPlayer p ? p : null;
    }

    private static SpellAnimations.IronProfile profile(Player p, String id, Object spell)
            throws ReflectiveOperationException {
        // The right-hand variant is chosen unless the player is using an item with the off hand.
        boolean right = !p.m_6117_() || p.m_7655_() != InteractionHand.OFF_HAND;
        // A null preset means no motion scope matched, so no profile is built and the spell is
        // left to native casting.
        String preset = preset(p, id, spell);
        return preset == null ? null : SpellAnimations.ironProfile("bks_spellcraft:" + preset,
                access.school(spell), access.type(spell), right);
    }

    private static String preset(Player p, String id, Object spell) throws ReflectiveOperationException {
        boolean right = !p.m_6117_() || p.m_7655_() != InteractionHand.OFF_HAND;
        // The predicate accepts a candidate preset name only if SourceStages has a plan for it on
        // the chosen side.
        return IronMotionScope.select(id, access.type(spell), access.motion(spell, false),
                access.motion(spell, true), name -> SourceStages.of(name, right) != null);
    }

    public static String soundSchool(String id) {
        // With no colon, indexOf returns -1 and the whole id is kept. For example,
        // "irons_spellbooks:ice" becomes "ice", which maps to "frost". Unknown schools map to the
        // empty string, which silences audio.
        String school = id.substring(id.indexOf(':') + 1);
        return switch (school) {
            case "fire", "lightning", "holy", "blood" -> school;
            case "ice", "frost" -> "frost";
            case "air", "wind" -> "wind";
            case "nature", "poison" -> "poison";
            case "eldritch", "sculk", "dark" -> "dark";
            case "ender", "gravity" -> "gravity";
            case "evocation", "glintstone" -> "glint";
            default -> "";
        };
    }

    /**
     * A stop sends an empty school with 0; a start sends the mapped school.
     */
    private static void audio(Casting s, boolean stop) {
        if (!s.soundSchool.isEmpty()) {
            ChargeSoundPacket.send(s.player, stop ? "" : s.soundSchool, stop ? 0 : 9);
        }
    }

    private static boolean mapped(SpellAnimations.IronProfile p) {
        return p != null && p.source() != null;
    }

    /**
     * Answers whether this adapter, rather than native casting, drives the named motion. A bare
     * name such as "fireball" becomes "irons_spellbooks:fireball". Any reflective failure disables
     * the whole adapter, not just this query.
     */
    public static boolean ownsEfisMotion(String name, Player player) {
        if (!initialized || disabled || !clockHook || access == null || !eligible(player)) {
            return false;
        }
        String id = name.contains(":") ? name : "irons_spellbooks:" + name;
        try {
            return !IronMotionScope.isWeaponArt(id) && !excluded(player)
                    && (IronMotionScope.movementOnly(id) || mapped(profile(player, id,
                    access.spell(id))));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
            return false;
        }
    }

    public static AnimationManager.AnimationAccessor<? extends StaticAnimation>
            efisMotion(String name, String stage, Player p) {
        return null;
    }

    /**
     * Pre-cast gate: cancels the cast while the player is busy, stunned, barred from skills or
     * basic attacks, or already in another casting system, and starts tracking when a mapped plan
     * exists.
     */
    private static void before(Event event) {
        if (disabled || access == null) return;
        ServerPlayer p = player(event);
        if (p == null || !eligible(p)) return;
        try {
            String id = (String) access.preSpell.invoke(event);
            if (IronMotionScope.isWeaponArt(id) || excluded(p)) return;
            ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(p, ServerPlayerPatch.class);
            if (patch == null) return;
            // busy covers both an existing ACTIVE entry and a native cast in progress, so a second
            // cast during one already tracked is canceled here.
            if (busy(p) || patch.isStunned() || !patch.getEntityState().canUseSkill()
                    || !patch.getEntityState().canBasicAttack() || SourceCasting.active(p)
                    || ChargeTracker.charging(p) || CastRelease.pending(p) || StreamChannel.busy(p)) {
                access.cancelPre.invoke(event, true);
                return;
            }
            Object spell = access.spell(id);
            SpellAnimations.IronProfile profile = profile(p, id, spell);
            // Unmapped spells pass the gate untouched and keep native timing.
            if (clockHook && mapped(profile)) {
                String type = access.type(spell);
                ACTIVE.put(p.m_20148_(), new Casting(p, id, preset(p, id, spell), profile.source(),
                        "CONTINUOUS".equals(type), access.school(spell)));
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
        }
    }

    /**
     * Marks emission only after the clip reached its release point and only for the same spell id,
     * so an on-cast event for another spell is ignored.
     */
    private static void cast(Event event) {
        if (disabled || access == null) return;
        ServerPlayer p = player(event);
        if (p == null) return;
        Casting state = ACTIVE.get(p.m_20148_());
        if (state == null || !state.ready) return;
        try {
            if (state.spell.equals(access.castSpell.invoke(event))) state.emitted = true;
        } catch (ReflectiveOperationException e) {
            disable(e);
        }
    }

    /** Drives a tracked cast from its Epic Fight clip; returns whether Iron's native cast tick may run. */
    public static boolean allowNativeTick(Object data, Player player) {
        try {
            // With no probe result, isCasting is looked up on the data object's own class, so the
            // non-casting check still works.
            boolean casting = (boolean) (access != null ? access.casting : data.getClass()
                    .getMethod("isCasting")).invoke(data);
            if (!casting) return false;
            if (disabled || access == null || !(player instanceof ServerPlayer p)) return true;
            Casting s = ACTIVE.get(p.m_20148_());
            if (s == null) return true;
            // The library switched to another spell, so the stale entry is dropped without
            // completing anything.
            if (!s.spell.equals(access.castingId.invoke(data))) {
                discard(s);
                return true;
            }
            ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(p, ServerPlayerPatch.class);
            if (!s.valid() || excluded(p) || patch == null || patch.isStunned()) {
                cancel(s, data);
                return false;
            }
            // First tick only: starts the clip and charge audio, and holds back the native tick.
            if (!s.began) {
                s.began = true;
                patch.playAnimationSynchronized(s.currentClip, 0F);
                audio(s, false);
                return false;
            }
            AnimationPlayer clock = patch.getAnimator().getPlayerFor(s.currentClip);
            // If another animation has replaced the clip, the cast is canceled.
            if (clock == null || clock.getRealAnimation() == null
                    || clock.getRealAnimation().get() != s.currentClip.get()) {
                cancel(s, data);
                return false;
            }
            // While a link animation is blending in, elapsed time is not counted toward any stage.
            if (clock.getAnimation().get().isLinkAnimation()) return false;
            float time = stageTime(s, clock);
            if (s.entry) {
                // The epsilon lets a time that is within float rounding of the handoff count as
                // reached.
                if (time + 1.0E-5F >= s.stage.handoff()) {
                    s.entry = false;
                    s.stage = s.plan.normalStage();
                    s.currentClip = s.stage.full();
                    patch.playAnimationSynchronized(s.currentClip, 0F);
                    return false;
                }
                if (clock.isEnd()) cancel(s, data);
                return false;
            }
            if (!s.ready) {
                if (time + 1.0E-5F < s.stage.release()) {
                    if (clock.isEnd()) cancel(s, data);
                    return false;
                }
                // From here on the native tick runs. For a one-shot cast, zeroing the remaining
                // duration leaves nothing further for the countdown to wait on.
                s.ready = true;
                if (!s.continuous) access.remaining.setInt(data, 0);
            }
            // Continuous casts swap once from the full clip: to the loop stage's clip at the
            // handoff, or, with no loop stage, to the hold clip at the release time.
            if (s.continuous && s.currentClip == s.stage.full()) {
                SourceStages.Stage loop = s.plan.stage("loop");
                float handoff = loop == null ? s.stage.release() : s.stage.handoff();
                if (time + 1.0E-5F >= handoff) {
                    s.currentClip = loop == null ? s.stage.hold() : loop.full();
                    patch.playAnimationSynchronized(s.currentClip, 0F);
                }
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Resets the native casting state before disabling so the player is not left mid-cast.
            try { if (access != null) access.reset.invoke(data); }
            catch (ReflectiveOperationException ignored) { }
            disable(e);
            return false;
        }
    }

    /**
     * Gives a poise profile only while a started, valid cast is still playing its own clip, and
     * null otherwise.
     */
    public static CastingPoiseProfile castingPoise(ServerPlayer player) {
        Casting s = ACTIVE.get(player.m_20148_());
        if (s == null || !s.began || !s.valid()) return null;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        AnimationPlayer clock = patch == null ? null : patch.getAnimator().getPlayerFor(s.currentClip);
        if (clock == null || clock.isEnd() || clock.getRealAnimation() == null
                || clock.getRealAnimation().get() != s.currentClip.get()) return null;
        return CastingPoiseProfile.select(s.preset, SpellPoise.castSeconds(s.plan, 0D), 0);
    }

    /**
     * Client calls delegate to the input tracker. On the server, a valid cast blocks actions until
     * it starts, then during entry, before release and while linking. After emission, a one-shot
     * cast keeps blocking until its stage time reaches chain, and a continuous one stops blocking
     * at once.
     */
    public static boolean blocksActions(Player player) {
        if (player == null || disabled || access == null || !eligible(player)) return false;
        if (player.m_9236_().f_46443_) return IronCastingInput.blocksActions(player);
        Casting s = ACTIVE.get(player.m_20148_());
        if (s == null) return busy(player);
        // An invalid entry does not block; tick cleans it up.
        if (!s.valid()) return false;
        if (!s.began) return true;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        AnimationPlayer clock = patch == null ? null : patch.getAnimator().getPlayerFor(s.currentClip);
        if (clock == null || clock.getRealAnimation() == null || clock.getRealAnimation().get() != s.currentClip.get()
                || clock.isEnd()) return false;
        if (s.continuous && s.emitted) return false;
        if (s.entry || !s.ready || clock.getAnimation().get().isLinkAnimation()) return true;
        if (s.continuous) return !s.emitted;
        return !s.emitted || stageTime(s, clock) + 1.0E-5F < s.stage.chain();
    }

    /** The played cut's time on its stage's source clip, where the stage's release, handoff and chain are. */
    private static float stageTime(Casting s, AnimationPlayer clock) {
        return SourceStages.cue(s.currentClip).offset() + clock.getElapsedTime();
    }

    /**
     * Reflective failures here answer false without disabling the adapter.
     */
    public static boolean busy(Player player) {
        if (disabled || access == null || !eligible(player)) return false;
        if (ACTIVE.containsKey(player.m_20148_())) return true;
        try {
            Object data = access.magicData.invoke(null, player);
            return (boolean) access.casting.invoke(data)
                    && !IronMotionScope.isWeaponArt((String) access.castingId.invoke(data));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return false;
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per server player tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)
                || disabled) return;
        Casting s = ACTIVE.get(p.m_20148_());
        if (s == null) return;
        try {
            Object data = access.magicData.invoke(null, p);
            // matching is true while the library is still casting the tracked spell.
            boolean matching = (boolean) access.casting.invoke(data)
                    && s.spell.equals(access.castingId.invoke(data));
            if (!s.valid()) {
                if (matching) cancel(s, data);
                else discard(s);
                return;
            }
            // Audio is resent whenever game time is a multiple of 5.
            if (s.began && s.level.m_46467_() % 5L == 0L) audio(s, false);
            if (matching) return;
            // The library finished casting. An unemitted or continuous cast has nothing left to
            // play out.
            if (!s.emitted || s.continuous) {
                discard(s);
                return;
            }
            // A one-shot emitted cast stays tracked until its clip is replaced or ended, or,
            // outside a link, its stage time passes chain.
            s.completed = true;
            ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(p, ServerPlayerPatch.class);
            AnimationPlayer clock = patch == null ? null : patch.getAnimator().getPlayerFor(s.currentClip);
            if (clock == null || clock.getRealAnimation() == null
                    || clock.getRealAnimation().get() != s.currentClip.get() || clock.isEnd()
                    || !clock.getAnimation().get().isLinkAnimation()
                    && stageTime(s, clock) >= s.stage.chain()) {
                // The two-argument remove deletes only this instance, leaving any newer entry for
                // the player in place.
                ACTIVE.remove(p.m_20148_(), s);
                audio(s, true);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
        }
    }

    /**
     * Drops tracking first, then calls onServerCastComplete with the current casting level and
     * true. The finally block resets the casting state if it is still set, even when completion
     * throws.
     */
    private static void cancel(Casting s, Object data) throws ReflectiveOperationException {
        discard(s);
        try {
            access.complete.invoke(access.spell(s.spell), s.player.m_9236_(),
                    (int) access.castingLevel.invoke(data), s.player, data, true);
        } finally {
            if ((boolean) access.casting.invoke(data)) access.reset.invoke(data);
        }
    }

    /**
     * Removes only this exact entry. Audio and the clip are stopped only if the cast began, and
     * the clip is stopped only if it is still the one playing.
     */
    private static void discard(Casting s) {
        ACTIVE.remove(s.player.m_20148_(), s);
        if (!s.began) return;
        audio(s, true);
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(s.player, ServerPlayerPatch.class);
        if (patch != null) {
            AnimationPlayer clock = patch.getAnimator().getPlayerFor(s.currentClip);
            if (clock != null && clock.getRealAnimation() != null
                    && clock.getRealAnimation().get() == s.currentClip.get()) {
                patch.stopPlaying(s.currentClip);
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        Casting s = ACTIVE.get(e.getEntity().m_20148_());
        if (s != null) discard(s);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        Casting s = ACTIVE.get(e.getEntity().m_20148_());
        if (s != null) discard(s);
    }

    /**
     * Runs once. The values are copied first because cancel and discard remove entries from ACTIVE
     * during the loop. An entry that still matches the native cast is canceled, and every other
     * entry, or one whose lookup fails, is discarded.
     */
    private static void disable(Throwable cause) {
        if (disabled) return;
        disabled = true;
        for (Casting s : List.copyOf(ACTIVE.values())) {
            try {
                Object data = access.magicData.invoke(null, s.player);
                if ((boolean) access.casting.invoke(data) && s.spell.equals(access.castingId.invoke(data))) {
                    cancel(s, data);
                } else discard(s);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                discard(s);
            }
        }
        SpellCraftMod.LOGGER.warn("Iron animation release adapter disabled: {}", cause.toString());
    }
}
