/*
 * Turns damage from Iron's Spells spell sources into poise impacts through PoiseStanceIntegration,
 * using a listener on Forge living-damage events at the lowest priority. register resolves the
 * needed classes and methods by reflection once and stores them in api, subscribing to the event
 * bus only when every lookup succeeds. A later reflective failure sets api back to null, so each
 * following hit returns at its first check. Spell profiles are cached per spell object, and BUDGET
 * decides what share of each hit is applied. Both are cleared when the server stops, and budget
 * entries for a living entity are dropped when it leaves a level.
 */
package com.bk.spellcraft.compat.irons;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.compat.PoiseStanceIntegration;

import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Turns damaging Iron's Spells hits into poise impacts on the struck entity. A hit
 * only counts when its spell resolves to a known compatibility profile; the share
 * applied is limited by a per-caster, per-target, per-spell hit budget.
 */
public final class IronSpellCombat {
    private static final IronHitBudget BUDGET = new IronHitBudget();
    /**
     * Lookups compare references, so each spell object keeps its own profile whatever its equals
     * or hashCode do.
     */
    private static final Map<Object, IronCombatProfiles.Profile> PROFILES = new IdentityHashMap<>();
    /**
     * Null until register succeeds and again after disable; hit checks it before anything else.
     */
    private static Api api;
    /**
     * Set before the lookups, so register does its work at most once even when they fail.
     */
    private static boolean registered;

    private record Api(Class<?> damageSource, Method spell, Method id, Method type,
                       Method start, Method finish, Method animation) {}

    private IronSpellCombat() {}

    public static void register() {
        if (registered) return;
        registered = true;
        try {
            var loader = IronSpellCombat.class.getClassLoader();
            // Passing false looks the class up without running its static initializers.
            var damage = Class.forName("io.redspace.ironsspellbooks.damage.SpellDamageSource", false, loader);
            var spell = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell", false, loader);
            // Kept apart because its return type is the class whose getForPlayer becomes
            // api.animation, which motion calls on both start and finish holders.
            var start = spell.getMethod("getCastStartAnimation");
            api = new Api(damage, damage.getMethod("spell"), spell.getMethod("getSpellId"),
                    spell.getMethod("getCastType"), start, spell.getMethod("getCastFinishAnimation"),
                    start.getReturnType().getMethod("getForPlayer"));
            // Subscribing only after every handle is stored means the handlers never see a partly
            // built api.
            MinecraftForge.EVENT_BUS.register(IronSpellCombat.class);
        } catch (ClassNotFoundException ignored) {
            // Iron's Spells is not installed
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            // A missing method or linkage error is logged; api stays null and no handlers are
            // subscribed.
            disable(unavailable);
        }
    }

    private static void disable(Throwable unavailable) {
        api = null;
        SpellCraftMod.LOGGER.warn("Iron spell poise API unavailable; retaining native damage ({})", unavailable.toString());
    }

    /**
     * Calls the getter on the spell, then getForPlayer on the holder, and reads the Optional's
     * text. A null holder, an empty Optional or any reflective or runtime failure gives "none", so
     * profile selection never fails over animations.
     */
    private static String motion(Object spell, Method getter) {
        try {
            Object holder = getter.invoke(spell);
            if (holder == null) return "none";
            Optional<?> value = (Optional<?>) api.animation.invoke(holder);
            return value.map(Object::toString).orElse("none");
        } catch (ReflectiveOperationException | RuntimeException unavailable) {
            return "none";
        }
    }

    /**
     * Lowest priority, so the amount seen is the one left after higher-priority listeners have
     * run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        hit(event.getEntity(), event.getSource(), event.getAmount());
    }

    private static void hit(LivingEntity target, DamageSource source, float amount) {
        // Returns early when api is absent, the level flag is set, the amount is zero, negative,
        // NaN or infinite, the source is not spell damage, the poise mod is not loaded, the
        // causing entity is not living, or the caster hit itself.
        if (api == null || target.m_9236_().f_46443_ || amount <= 0.0F || !Float.isFinite(amount)
                || !api.damageSource.isInstance(source) || !PoiseStanceIntegration.isLoaded() || !(source.m_7639_() instanceof LivingEntity caster) || caster == target) return;
        try {
            Object spell = api.spell.invoke(source);
            if (spell == null) return;
            String id = api.id.invoke(spell).toString();
            // Spells with ids in these two namespaces are skipped.
            if (id.startsWith("bks_weapon_arts:") || id.startsWith("bks_spellcraft:")) return;
            var profile = PROFILES.get(spell);
            // A spell with no cached profile gets one from its id, cast type and start and finish
            // motions. A null result is not cached, so that spell is selected again on its next
            // hit.
            if (profile == null) {
                profile = IronCombatProfiles.select(id, api.type.invoke(spell).toString(),
                        motion(spell, api.start), motion(spell, api.finish));
                if (profile == null) return;
                PROFILES.put(spell, profile);
            }
            // The claim is keyed by the level's key text, caster, target and spell id, together
            // with a time value read from the level.
            double distributed = BUDGET.claim(target.m_9236_().m_46472_().m_135782_().toString(),
                    caster.m_20148_(), target.m_20148_(), id, target.m_9236_().m_46467_(), profile);
            // A zero share still acknowledges the hit, with no impact.
            if (distributed == 0.0) {
                PoiseStanceIntegration.acknowledgeHit(target, caster);
            } else {
                // Uses the source position when it is non-null, otherwise the caster's position
                // from m_20182_.
                PoiseStanceIntegration.impactHit(target, caster, profile.impact(distributed),
                        source.m_7270_() == null ? caster.m_20182_() : source.m_7270_());
            }
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            // The handlers stay subscribed, but with api null every later hit returns at once.
            disable(unavailable);
        }
    }

    @SubscribeEvent
    public static void onStop(ServerStoppedEvent event) { BUDGET.clear(); PROFILES.clear(); }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // Only acts when the level's flag is false.
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof LivingEntity living) BUDGET.remove(living.m_20148_());
    }
}
