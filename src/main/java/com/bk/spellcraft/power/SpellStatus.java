package com.bk.spellcraft.power;

import com.bk.spellcraft.SpellCraftMod;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * The one door for inflicting spell-borne bleeding.
 *
 * <p>When Armaments is loaded, buildup is passed to its {@code StatusBuildup.add(target, attacker,
 * BLEEDING, amount, exceed)}, resolved by name through reflection so this mod runs without it.
 *
 * <p>Without Armaments a built-in meter is used: buildup accumulates, sheds one point per 40 ticks,
 * and on reaching the threshold strikes the target for 5% of its max health plus 12, makes it
 * immune to further buildup for 5s and, if the hit landed, halves its healing for the same time.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class SpellStatus {
    private SpellStatus() {}

    // ── Built-in fallback meter ────────────────────────────────────────────────────────────────
    private static final float THRESHOLD = 30f;        // buildup that triggers a wound
    private static final long  DECAY_DELAY = 40L;      // ticks per point of buildup shed
    private static final long  IMMUNITY = 100L;        // 5s after inflicting
    private static final float WOUND_FRACTION = 0.05f; // 5% of max HP
    private static final float WOUND_FIXED = 12f;      // + 12

    // Three longs and a float per bleeding target, reaped by WeakHashMap — no polling, no sweep.
    private static final Map<LivingEntity, Blood> BLOOD = new WeakHashMap<>();
    private static boolean resolved;
    private static boolean usingArmaments;
    private static Method armamentsAdd;
    private static Object armamentsStatus;

    private static final class Blood {
        float buildup;
        long lastDecay;
        long immuneUntil;
        long woundUntil; // after a wound, healing is halved until this tick
    }

    private static void resolve() {
        if (resolved) return;
        // The flag is set before the lookup, so a failed lookup is attempted only once per run.
        resolved = true;
        usingArmaments = ModList.get().isLoaded("er_animations");
        if (!usingArmaments) return;
        // Every link resolved by NAME, so a changed Armaments API is logged instead of failing
        // with a link error mid-fight.
        try {
            ClassLoader cl = SpellStatus.class.getClassLoader();
            Class<?> statusType = Class.forName("com.er.status.StatusType", false, cl);
            armamentsStatus = statusType.getField("BLEEDING").get(null);
            Class<?> engine = Class.forName("com.er.status.StatusBuildup", false, cl);
            // add is invoked with a null receiver, so it must be static. Its float and boolean
            // parameters receive the boxed buildup and false.
            armamentsAdd = engine.getMethod("add", LivingEntity.class, LivingEntity.class, statusType, float.class, boolean.class);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Present but unusable: the call stays unset and bleeding does nothing.
            SpellCraftMod.LOGGER.warn(
                    "Armaments blood buildup API unavailable; no second meter will be opened", e);
        }
    }

    /**
     * Add {@code buildup} to the target's bleeding meter through whichever engine is in use.
     * Non-positive and non-finite input is ignored, as are dead targets and client-side calls.
     */
    public static void bleed(LivingEntity target, LivingEntity source, float buildup) {
        if (target == null || !target.m_6084_() || target.m_9236_().f_46443_) return;
        if (!Float.isFinite(buildup) || buildup <= 0f) return;
        resolve();
        if (usingArmaments) {
            // This is null after a failed resolve or an earlier failed call. Bleeding then does
            // nothing, and the built-in meter is not used in its place.
            if (armamentsAdd == null) return;
            try {
                armamentsAdd.invoke(null, target, source, armamentsStatus, buildup, false);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                // One failure disables the call for the rest of the run instead of failing on
                // every bleeding strike.
                armamentsAdd = null;
                SpellCraftMod.LOGGER.warn(
                        "Armaments blood buildup failed; further calls disabled for this run", e);
            }
            return;
        }

        long now = target.m_9236_().m_46467_();
        // A new meter starts its decay clock now, so time before the first bleed is never shed.
        Blood b = BLOOD.computeIfAbsent(target, key -> {
            Blood created = new Blood();
            created.lastDecay = now;
            return created;
        });
        // During immunity, incoming buildup is dropped entirely and the decay clock is left
        // untouched.
        if (now < b.immuneUntil) return;

        // Decay since the last touch: one point per full DECAY_DELAY window.
        long elapsed = Math.max(0L, now - b.lastDecay);
        // For example, with lastDecay 0 and now 100, two points are shed, lastDecay becomes 80,
        // and 20 ticks carry into the next window.
        long shed = elapsed / DECAY_DELAY;
        b.buildup = Math.max(0f, b.buildup - shed);
        // Advance only by whole windows so the partial remainder carries over to the next shed.
        b.lastDecay += shed * DECAY_DELAY;
        // Once the meter is empty, the clock restarts at now, so a leftover partial window does
        // not shave fresh buildup.
        if (b.buildup == 0f) b.lastDecay = now;
        b.buildup += buildup;
        if (b.buildup < THRESHOLD) return;
        // Reaching THRESHOLD empties the meter, and any buildup above 30 is discarded rather than
        // carried over.
        b.buildup = 0f;
        b.immuneUntil = now + IMMUNITY;

        // The wound: clear invulnerability so it lands, then strike for a fraction of max health
        // plus a fixed amount. Healing is only suppressed if the hit actually landed.
        target.f_19802_ = 0;
        DamageSource wound = (source != null)
                ? target.m_269291_().m_269104_(source, source)
                : target.m_269291_().m_269425_();
        // For example, a max health of 40 gives 2 + 12 = 14 damage.
        boolean landed = target.m_6469_(wound, target.m_21233_() * WOUND_FRACTION + WOUND_FIXED);
        // Using now instead of a later tick means healing is not halved when the hit did not land.
        b.woundUntil = landed ? now + IMMUNITY : now;
    }

    /**
     * While a wound from the built-in meter is open, healing lands at half.
     */
    @SubscribeEvent
    public static void healing(LivingHealEvent event) {
        Blood b = BLOOD.get(event.getEntity());
        // Entities without a meter are never affected, and once the game time reaches woundUntil
        // healing passes through unchanged.
        if (b == null || event.getEntity().m_9236_().m_46467_() >= b.woundUntil) return;
        event.setAmount(event.getAmount() * 0.5f);
    }
}
