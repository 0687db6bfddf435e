/*
 * Runs spell casts for non-player casters on the server as a state machine driven by the server
 * tick. begin checks the caster, target, spell plan and mana, stores one Active entry under the
 * caster's UUID and starts the first animation. The end-of-tick handler moves each entry through
 * the ENTRY, PREFIX, CHARGE and RELEASE phases by comparing the animation's elapsed time with
 * stage markers. Mana is spent through the caller's predicate only when the release cue is
 * reached. Spell effects, queued hand emissions and beam channel ticks all run inside context,
 * which publishes the current cast through a thread-local.
 */
package com.bk.spellcraft.spell;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.network.CastGlowPacket;
import com.bk.spellcraft.network.ChargeSoundPacket;
import com.bk.spellcraft.power.Impact;
import com.bk.spellcraft.power.SpellCombatProfiles;
import com.bk.spellcraft.power.SpellPower;
import com.bk.spellcraft.registry.SpellTags;
import com.bk.spellcraft.spell.spells.CometAzurSpell;
import com.bk.spellcraft.vfx.ReviewedSpellSounds;
import com.bk.spellcraft.vfx.SpellTakeoffSound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.DoublePredicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Tick-driven NPC spell cast phases on the server. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class NpcCasting {
  /**
   * Phases run in this order, but afterEntry and the PREFIX step can skip any of them except
   * RELEASE, depending on the plan and the charged flag.
   */
  private enum Phase { ENTRY, PREFIX, CHARGE, RELEASE }
  /**
   * An action held back until the clip's elapsed time reaches at, which is the release cue plus
   * the delay the spell asked for.
   */
  private record Emission(float at, Runnable action) {}

  /**
   * Holds one cast per caster UUID; busy checks this key, so a second begin is refused until
   * cancel removes the entry.
   */
  private static final Map<UUID, Active> ACTIVE = new HashMap<>();
  /**
   * Maps a caster to the level value before which busy stays true; only cancel writes it, and only
   * when a CometAzurSpell channel ends.
   */
  private static final Map<LivingEntity, Long> RECOVERY = new WeakHashMap<>();
  /**
   * The cast whose spell code is running inside context right now, so spell callbacks can find
   * their cast without being passed it.
   */
  private static final ThreadLocal<Active> EMITTING = new ThreadLocal<>();

  /**
   * main and off are copies of the held stacks taken at begin; valid compares against them, so
   * changing held items drops the cast.
   */
  private static final class Active {
    final LivingEntity caster, target; final ServerLevel level; final LivingEntityPatch<?> patch;
    final Spell spell; final Spell.CastHand hand; final SourceStages.Plan plan; final ItemStack main, off;
    final DoublePredicate pay; final long start; final boolean charged;
    final List<Emission> emissions = new ArrayList<>();
    SourceStages.Stage stage; AnimationManager.AnimationAccessor<StaticAnimation> clip; Phase phase;
    int power = 1, channelTicks; float pitch; boolean paid, channel, loop;
    Active(LivingEntity caster, LivingEntity target, LivingEntityPatch<?> patch, Spell spell,
           Spell.CastHand hand, SourceStages.Plan plan, boolean charged, DoublePredicate pay) {
      this.caster = caster; this.target = target; this.patch = patch; this.spell = spell; this.hand = hand;
      this.plan = plan; this.level = (ServerLevel) caster.m_9236_(); this.pay = pay; this.charged = charged;
      this.main = caster.m_21205_().m_41777_(); this.off = caster.m_21206_().m_41777_();
      start = level.m_46467_();
    }
    /**
     * Beyond checking both entities and their shared level, this caps a cast at 1200 counts after
     * start and requires that the catalyst and both held items still match.
     */
    boolean valid() {
      return caster.m_6084_() && !caster.m_213877_() && caster.m_9236_() == level && !patch.isStunned() && target.m_6084_()
          && !target.m_213877_() && target.m_9236_() == level && !caster.m_7307_(target) && level.m_46467_() - start < 1200
          && catalyst(caster, spell) && ItemStack.m_150942_(main, caster.m_21205_()) && ItemStack.m_150942_(off, caster.m_21206_());
    }
    /**
     * Returns the animator's player for this clip; it may be playing some other animation, which
     * owns detects.
     */
    AnimationPlayer clock() { return patch.getAnimator().getPlayerFor(clip); }
    /**
     * Yields false once another animation has replaced this cast's clip, and tick then cancels the
     * cast.
     */
    boolean owns(AnimationPlayer c) { return c != null && c.getRealAnimation() != null && c.getRealAnimation().get() == clip.get(); }
  }

  private NpcCasting() {}

  /**
   * A caster with no recovery entry compares against 0, so only an active cast can make it busy.
   */
  public static boolean busy(LivingEntity caster) {
    return ACTIVE.containsKey(caster.m_20148_()) || caster.m_9236_().m_46467_() < RECOVERY.getOrDefault(caster, 0L);
  }
  /**
   * Has the side effect of re-aiming the caster from the predicted release focus before the
   * forecast is computed.
   */
  public static double[] forecast(LivingEntity caster, LivingEntity target, String id, boolean charged) {
    aim(caster, target, id, charged, true); return NpcForecast.of(caster, target, id, charged);
  }
  public static Spell spell(LivingEntity caster) {
    // Returns null unless the cast is valid and still playing its own clip, so callers only see a
    // spell that is visibly being cast.
    Active a = ACTIVE.get(caster.m_20148_()); return a == null || !a.valid() || !a.owns(a.clock()) ? null : a.spell;
  }
  public static boolean supported(String id) {
    Spell s = Spells.byId(id); return s != null && s.supportsNpc() && SourceStages.of(id, false) != null;
  }
  /**
   * NONE passes, STAFF and SEAL pass when either hand holds an item with the matching tag, and any
   * other catalyst value passes.
   */
  private static boolean catalyst(LivingEntity c, Spell s) {
    return s.catalyst() == Spell.Catalyst.NONE || switch (s.catalyst()) {
      case STAFF -> c.m_21205_().m_204117_(SpellTags.STAVES) || c.m_21206_().m_204117_(SpellTags.STAVES);
      case SEAL -> c.m_21205_().m_204117_(SpellTags.SEALS) || c.m_21206_().m_204117_(SpellTags.SEALS);
      default -> true;
    };
  }
  /**
   * An unknown id costs positive infinity, so no finite budget covers it; otherwise the profile's
   * mana for that power is scaled by the staff factor.
   */
  public static double cost(LivingEntity caster, String id, int power) {
    Spell s = Spells.byId(id); if (s == null) return Double.POSITIVE_INFINITY;
    return SpellCombatProfiles.mana(s, power, s.manaCost()) * SpellMana.staffFactor(caster);
  }

  /**
   * Only checks affordability here and spends nothing; the payment predicate is called once at
   * release. A charged spell with a 3-stage profile must afford power 3, while an uncharged one
   * must afford power 1.
   */
  public static boolean begin(LivingEntity caster, LivingEntity target, String id, boolean charged,
                              double availableMana, DoublePredicate payment) {
    if (caster instanceof ServerPlayer || !(caster.m_9236_() instanceof ServerLevel) || busy(caster)
        || target == null || payment == null || !caster.m_6084_() || !target.m_6084_() || caster.m_7307_(target)
        || caster.m_9236_() != target.m_9236_() || !caster.m_142582_(target)) return false;
    Spell s = Spells.byId(id); LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
    Spell.CastHand hand = AnimatedCastDirection.hand(caster);
    SourceStages.Plan plan = s == null ? null : SourceStages.of(s, hand);
    if (s == null || !s.supportsNpc() || plan == null || patch == null || patch.isStunned()
        || !patch.getEntityState().canUseSkill() || !catalyst(caster, s) || !Double.isFinite(availableMana)
        || availableMana < cost(caster, id, charged && s.chargeProfile() != null ? Math.max(1, s.chargeProfile().stages()) : 1)
        || (s.mobility() == Spell.Mobility.LOCKED && !caster.m_20096_())) return false;
    // A charge profile with one stage or none makes the cast run as uncharged, even when charged
    // was requested.
    Active a = new Active(caster, target, patch, s, hand, plan, charged && s.chargeProfile() != null && s.chargeProfile().stages() > 1, payment);
    ACTIVE.put(caster.m_20148_(), a);
    // The pitch is stored after aiming so that tick can restore it on frames where turning is
    // locked.
    SpellPower.socketCast(caster, false); aim(caster, target, id, charged, true); a.pitch = caster.m_146909_(); CastAim.lock(caster);
    SpellTakeoffSound.startEntity(caster, s, hand);
    SourceStages.Stage entry = plan.stage("launch");
    // A separate launch windup plays first when it differs from the normal stage and hands off before releasing.
    if (entry != null && entry.release() < 0 && entry.handoff() > 0 && !entry.logical().equals(plan.normalStage().logical())) {
      play(a, entry, Phase.ENTRY, false, false);
    } else afterEntry(a);
    // The glow is sent at once so clients see it before tick's refresh every fifth count.
    glow(a); return true;
  }

  /**
   * tail takes precedence over charge; the clip is stored before playback so owns recognises it on
   * the next tick.
   */
  private static void play(Active a, SourceStages.Stage stage, Phase phase, boolean charge, boolean tail) {
    a.stage = stage; a.phase = phase; a.clip = tail ? stage.tail() : charge ? stage.charge() : stage.full();
    a.patch.playAnimationSynchronized(a.clip, 0F);
  }
  private static void afterEntry(Active a) {
    // A plan with an early release point plays the fire stage's charge clip as PREFIX even for an
    // uncharged cast.
    if (a.plan.earlyReleaseAt() > 0F) play(a, a.plan.stage("fire"), Phase.PREFIX, true, false);
    else if (a.charged) play(a, a.plan.stage("fire"), Phase.CHARGE, true, false);
    else play(a, a.plan.normalStage(), Phase.RELEASE, false, false);
  }
  private static void releaseStage(Active a) {
    // A charged cast gets at least power 2, so a 3-stage profile gives 3. It plays the fire
    // stage's tail clip, while an uncharged cast plays the normal stage's full clip.
    a.power = a.charged ? Math.max(2, a.spell.chargeProfile().stages()) : 1;
    play(a, a.charged ? a.plan.stage("fire") : a.plan.normalStage(), Phase.RELEASE, false, a.charged);
  }
  /**
   * Returns without changing anything when there is no patch or turning is locked.
   */
  private static void aim(LivingEntity caster, LivingEntity target, String id, boolean charged, boolean future) {
    LivingEntityPatch<?> p = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
    if (p == null || p.getEntityState().turningLocked()) return;
    Vec3 from = future ? NpcForecast.releaseFocus(caster, id, charged) : null;
    // The origin falls back from the forecast release focus to the hand focus, and then to
    // m_146892_.
    if (from == null) from = AnimatedCastPoint.focus(caster, AnimatedCastDirection.hand(caster)).orElse(caster.m_146892_());
    Vec3 d = target.m_20191_().m_82399_().m_82546_(from);
    // Sets the negated elevation angle to the target's box centre. For example, 3 up and 4 across
    // gives atan2(3,4) = 36.87 degrees, so the value set is -36.87.
    caster.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
  }
  private static void glow(Active a) {
    CastGlowPacket.sendNpc(a.caster, a.spell.school().ordinal(), 9, a.charged ? 2 : 1);
    ChargeSoundPacket.sendNpc(a.caster, ReviewedSpellSounds.school(a.spell), 9);
  }
  private static void context(Active a, Runnable action) {
    // The previous value is restored in finally, so a nested context call, such as cancel's
    // streamEnd fired from an emission, does not clear the outer cast.
    Active old = EMITTING.get(); EMITTING.set(a);
    try { CastAim.withFrame(a.caster, CastAim.captureFrame(a.caster, a.hand), () -> SpellPower.withStage(a.power, () ->
          Impact.with(a.caster, a.spell.impact(a.power), action))); }
    finally { if (old == null) EMITTING.remove(); else EMITTING.set(old); }
  }
  public static SourceStages.Cue emissionCue(LivingEntity caster) {
    // Returns null outside context or when the caster is not the emitting one.
    Active a = EMITTING.get(); return a != null && a.caster == caster ? SourceStages.cue(a.clip) : null;
  }
  public static boolean scheduleHandEmission(LivingEntity caster, float delay, Runnable action) {
    Active a = EMITTING.get();
    // Works only inside a paid cast's context. Negative, NaN or infinite delays return false so
    // the spell can fall back to its own handling.
    if (a == null || a.caster != caster || !a.paid || !Float.isFinite(delay) || delay < 0) return false;
    // A delay of 0 runs at once. Otherwise, a release cue of 0.4 with a delay of 0.25 makes the
    // action fire on the first tick whose elapsed time is at least 0.65.
    if (delay == 0F) action.run(); else a.emissions.add(new Emission(SourceStages.cue(a.clip).release() + delay, action));
    return true;
  }

  /** Channel lifecycle hooks, called by a spell while its NPC cast is emitting. */
  public static void startChannel(LivingEntity caster) {
    Active a = EMITTING.get();
    // Only CometAzurSpell casts become channels; the flag routes later ticks to channel instead of
    // ending the cast when the clip ends.
    if (a != null && a.caster == caster && a.spell instanceof CometAzurSpell beam) { a.channel = true; beam.streamStart(a.level, caster); }
  }
  public static void endChannel(LivingEntity caster) {
    // Ending a channel is a full cancel, which also sets recovery and runs streamEnd.
    cancel(caster);
  }

  public static void cancel(LivingEntity caster) {
    // The entry is removed first, so a cancel re-entered from streamEnd or a repeated cancel
    // returns here.
    Active a = ACTIVE.remove(caster.m_20148_()); if (a == null) return;
    // The clip is stopped only if it is still playing, so an animation that has replaced it is
    // left alone.
    if (a.owns(a.clock())) a.patch.stopPlaying(a.clip);
    if (a.channel && a.spell instanceof CometAzurSpell beam) { RECOVERY.put(caster, a.level.m_46467_() + StreamChannel.RECOVERY_TICKS); context(a, () -> beam.streamEnd(a.level, caster)); }
    // Zero school, zero strength and an empty sound id tell clients to clear the glow and charge
    // sound.
    a.emissions.clear(); CastGlowPacket.sendNpc(caster, 0, 0, 1); ChargeSoundPacket.sendNpc(caster, "", 0);
  }
  @SubscribeEvent
  public static void stopped(ServerStoppedEvent ignored) { ACTIVE.clear(); RECOVERY.clear(); EMITTING.remove(); }

  @SubscribeEvent
  public static void tick(TickEvent.ServerTickEvent e) {
    if (e.phase != TickEvent.Phase.END) return;
    // Iterates over a copy because cancel removes entries during the loop; the identity check
    // skips entries that were cancelled or replaced earlier in the same pass.
    for (Active a : List.copyOf(ACTIVE.values())) {
      if (ACTIVE.get(a.caster.m_20148_()) != a) continue;
      try { tick(a); } catch (RuntimeException | LinkageError failure) {
        // A failing spell cancels its cast instead of crashing the server tick.
        cancel(a.caster); SpellCraftMod.LOGGER.error("NPC spell {} interrupted by runtime failure", a.spell.id(), failure);
      }
    }
  }
  private static void tick(Active a) {
    AnimationPlayer c = a.clock();
    // Validity and clip ownership are rechecked every tick before any phase logic runs.
    if (!a.valid() || !a.owns(c)) { cancel(a.caster); return; }
    // Before payment the caster aims from the forecast release focus, and after payment from the
    // live hand focus.
    if (a.patch.getEntityState().turningLocked()) a.caster.m_146926_(a.pitch);
    else { aim(a.caster, a.target, a.spell.id(), a.charged, !a.paid); a.pitch = a.caster.m_146909_(); }
    CastAim.renew(a.caster);
    if (a.level.m_46467_() % 5 == 0) glow(a);
    // Phase markers are skipped while a link animation blends in, because elapsed time does not
    // yet refer to the stage clip.
    if (c.getAnimation().get().isLinkAnimation()) return;
    float t = c.getElapsedTime();
    if (a.phase == Phase.ENTRY) {
      // The 1.0E-5 slack keeps float elapsed times from missing a marker; a clip that ends before
      // handoff cancels the cast.
      if (t + 1.0E-5F >= a.stage.handoff()) afterEntry(a); else if (c.isEnd()) cancel(a.caster);
      return;
    }
    if (a.phase == Phase.PREFIX) {
      // The charged path keeps the fire charge clip playing and only switches to CHARGE, which
      // then waits for the same stage's holdAt.
      if (t + 1.0E-5F >= a.plan.earlyReleaseAt()) { if (a.charged) a.phase = Phase.CHARGE; else releaseStage(a); }
      else if (c.isEnd()) cancel(a.caster);
      return;
    }
    if (a.phase == Phase.CHARGE) { if (t + 1.0E-5F >= a.stage.holdAt()) releaseStage(a); else if (c.isEnd()) cancel(a.caster); return; }
    SourceStages.Cue cue = SourceStages.cue(a.clip);
    if (cue == null) { cancel(a.caster); return; }
    // Line of sight and payment are checked once, at the release cue; a refused payment cancels
    // before any effect runs.
    if (!a.paid && t + 1.0E-5F >= cue.release()) {
      if (!a.caster.m_142582_(a.target) || !a.pay.test(cost(a.caster, a.spell.id(), a.power))) { cancel(a.caster); return; }
      a.paid = true; context(a, () -> a.spell.castEntity(a.level, a.caster, a.patch, a.hand, a.power));
    }
    // A copy is iterated because actions may schedule more emissions, and each one is removed
    // before it runs so it fires only once.
    for (Emission e : List.copyOf(a.emissions)) {
      if (ACTIVE.get(a.caster.m_20148_()) != a) return; // an emission can cancel the cast mid-frame.
      if (t + 1.0E-5F >= e.at()) { a.emissions.remove(e); context(a, e.action()); }
    }
    if (a.channel && a.spell instanceof CometAzurSpell beam) {
      if (c.isEnd()) { cancel(a.caster); return; }
      // The cast switches to the loop stage once, when elapsed time plus the cue offset reaches
      // the stage handoff.
      if (!a.loop && a.plan.stage("loop") != null && t + cue.offset() + 1.0E-5F >= a.stage.handoff()) { a.loop = true; play(a, a.plan.stage("loop"), Phase.RELEASE, false, false); }
      channel(a, beam); return;
    }
    // A non-channel cast ends with its clip.
    if (c.isEnd()) cancel(a.caster);
  }
  private static void channel(Active a, CometAzurSpell beam) {
    if (!a.caster.m_142582_(a.target)) { cancel(a.caster); return; }
    // With pulseTicks 10, pulses fall on counts 0, 10, 20 and so on, and mana is charged from
    // count 10 onward because count 0 was covered by the release payment.
    boolean pulse = a.channelTicks % beam.pulseTicks() == 0;
    if (pulse && a.channelTicks > 0 && !a.pay.test(beam.pulseCost() * SpellMana.staffFactor(a.caster))) { cancel(a.caster); return; }
    Vec3 dir = CastAim.captureRelease(a.caster, a.hand); Vec3 from = SpellFx.handOrigin(a.caster, a.hand);
    // The beam is a ray from the hand origin along the aim for the beam's range, stopped by block
    // colliders and ignoring fluids.
    Vec3 end = a.level.m_45547_(new ClipContext(from, from.m_82549_(dir.m_82490_(beam.range())),
        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, a.caster)).m_82450_();
    context(a, () -> beam.streamTick(a.level, a.caster, from, end, dir, a.channelTicks));
    if (ACTIVE.get(a.caster.m_20148_()) != a) return; // a cancel during the tick stops further pulsing.
    if (pulse) context(a, () -> beam.streamPulse(a.level, a.caster, from, end, dir, StreamChannel.targetsAlong(a.level, a.caster, from, end, beam.beamRadius()), a.channelTicks));
    // A channel is forced to end after 200 ticks.
    if (++a.channelTicks >= 200) endChannel(a.caster);
  }
}
