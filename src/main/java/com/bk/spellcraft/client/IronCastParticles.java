/*
 * At the end of each client tick, spawns two school-coloured particles at the animated cast point
 * of every nearby player that Iron's Spells reports as casting. probe() resolves the needed
 * classes and methods by reflection once. recipe() maps a spell id to its particle, optional
 * accent and preset, and caches the answer even when it is null. activeHand() picks the hand whose
 * preset plan is playing on an animator layer, and AnimatedCastPoint supplies the spawn point. A
 * missing Iron's class, or any reflective or runtime failure during the probe or a tick, sets
 * unavailable, which stops all later ticks.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.SpellCraftMod;
import com.bk.spellcraft.gameasset.IronMotionScope;
import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.AnimatedCastPoint;
import com.bk.spellcraft.spell.Spell;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Extra school particles at the animated cast point of players casting an
 * Iron's Spells spell that maps to a cast preset. Iron's native effects are
 * left untouched; particles only appear while a matching preset stage plays. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class IronCastParticles {
    /**
     * particle is the school's main particle, accent is set only for the fire school (embers), and
     * preset names the SourceStages plan that must be playing.
     */
    private record Recipe(ParticleOptions particle, ParticleOptions accent, String preset) {
    }

    /**
     * Keyed by spell id; null values mark spells without a recipe, and containsKey tells such a
     * cached null apart from an id not yet seen.
     */
    private static final Map<String, Recipe> RECIPES = new HashMap<>();
    /**
     * probed makes probe() run once; unavailable is the switch that turns the whole adapter off.
     */
    private static boolean probed;
    private static boolean unavailable;
    private static Method synced;
    private static Method casting;
    private static Method castingId;
    private static Method spell;
    private static Method school;
    private static Method schoolId;
    private static Method type;
    private static Method start;
    private static Method finish;
    private static Method playerAnimation;
    private static Class<?> particles;

    private IronCastParticles() {
    }

    private static void probe() {
        probed = true;
        try {
            ClassLoader loader = IronCastParticles.class.getClassLoader();
            Class<?> client = Class.forName("io.redspace.ironsspellbooks.player.ClientMagicData", false, loader);
            synced = client.getMethod("getSyncedSpellData", LivingEntity.class);
            // These methods are looked up on the declared return types of the earlier methods, so
            // the order of lookups here matters.
            casting = synced.getReturnType().getMethod("isCasting");
            castingId = synced.getReturnType().getMethod("getCastingSpellId");
            Class<?> registry = Class.forName("io.redspace.ironsspellbooks.api.registry.SpellRegistry", false, loader);
            spell = registry.getMethod("getSpell", String.class);
            Class<?> abstractSpell = spell.getReturnType();
            school = abstractSpell.getMethod("getSchoolType");
            schoolId = school.getReturnType().getMethod("getId");
            type = abstractSpell.getMethod("getCastType");
            start = abstractSpell.getMethod("getCastStartAnimation");
            finish = abstractSpell.getMethod("getCastFinishAnimation");
            playerAnimation = start.getReturnType().getMethod("getForPlayer");
            particles = Class.forName("io.redspace.ironsspellbooks.util.ParticleHelper", false, loader);
        } catch (ClassNotFoundException absent) {
            unavailable = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
        }
    }

    private static String motion(Method method, Object value) throws ReflectiveOperationException {
        // Calls the start or finish animation getter on the spell, then getForPlayer, and returns
        // the optional's text or "none" when it is empty.
        var result = (Optional<?>) playerAnimation.invoke(method.invoke(value));
        return result.isPresent() ? result.get().toString() : "none";
    }

    private static Recipe recipe(String id) throws ReflectiveOperationException {
        if (RECIPES.containsKey(id)) {
            return RECIPES.get(id);
        }
        Recipe result = null;
        // Weapon-art ids skip the registry lookup and are cached as null.
        if (!IronMotionScope.isWeaponArt(id)) {
            Object value = spell.invoke(null, id);
            // Only presets that have a right-hand plan may be chosen.
            String preset = IronMotionScope.select(id, type.invoke(value).toString(), motion(start, value),
                    motion(finish, value), name -> SourceStages.of(name, true) != null);
            String nativeSchool = schoolId.invoke(school.invoke(value)).toString();
            // Drops the namespace, so x:fire becomes fire; an id with no colon gives indexOf -1 +
            // 1 = 0 and is kept whole.
            String field = particleField(nativeSchool.substring(nativeSchool.indexOf(':') + 1));
            // Without both a preset and a known school the spell is cached as null and never
            // produces particles.
            if (preset != null && field != null) {
                result = new Recipe(nativeParticle(field), field.equals("FIRE") ? nativeParticle("EMBERS") : null,
                        preset);
            }
        }
        RECIPES.put(id, result);
        return result;
    }

    private static ParticleOptions nativeParticle(String field) throws ReflectiveOperationException {
        // CRIT uses the vanilla particle; every other name is read as a static field of Iron's
        // ParticleHelper.
        return field.equals("CRIT") ? ParticleTypes.f_123797_ : (ParticleOptions) particles.getField(field).get(null);
    }

    /**
     * Unlisted schools return null, which makes recipe() cache no recipe for the spell.
     */
    static String particleField(String school) {
        return switch (school) {
            case "fire" -> "FIRE";
            case "ice" -> "SNOWFLAKE";
            case "lightning" -> "ELECTRICITY";
            case "holy" -> "WISP";
            case "evocation" -> "CRIT";
            case "ender", "eldritch" -> "UNSTABLE_ENDER";
            case "blood" -> "BLOOD";
            case "nature" -> "ACID";
            default -> null;
        };
    }

    /**
     * Layers are scanned in order, and within a layer the right-hand plan wins over the left; null
     * means no preset stage is playing.
     */
    private static Spell.CastHand activeHand(LivingEntity entity, Recipe recipe) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.getClientAnimator() == null) {
            return null;
        }
        SourceStages.Plan right = SourceStages.of(recipe.preset(), true);
        SourceStages.Plan left = SourceStages.of(recipe.preset(), false);
        for (int layerIndex = 0; layerIndex < CastVisualLayers.COUNT; layerIndex++) {
            Layer layer = CastVisualLayers.at(patch.getClientAnimator(), layerIndex);
            AnimationPlayer clock = layer.animationPlayer;
            if (layer.isOff() || clock == null || clock.isEnd()
                    || !(clock.getRealAnimation() instanceof AnimationManager.AnimationAccessor<?> accessor)) {
                continue;
            }
            SourceStages.Cue cue = SourceStages.cue(accessor);
            if (cue == null) {
                continue;
            }
            if (right != null && right.stages().containsValue(cue.stage())) {
                return Spell.CastHand.RIGHT;
            }
            if (left != null && left.stages().containsValue(cue.stage())) {
                return Spell.CastHand.LEFT;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, and not while m_91104_() returns true.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.m_91104_()) {
            return;
        }
        if (!probed) {
            probe();
        }
        if (unavailable) {
            return;
        }
        try {
            for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_()) {
                // 2304 is 48 squared, matched against the squared distance to the local player;
                // without a local player every player is skipped.
                if (!player.m_6084_() || player.m_20145_() || minecraft.f_91074_ == null
                        || player.m_20280_(minecraft.f_91074_) > 2304.0D) {
                    continue;
                }
                Object data = synced.invoke(null, player);
                if (data == null || !(boolean) casting.invoke(data)) {
                    continue;
                }
                String id = (String) castingId.invoke(data);
                // This one spell id is always skipped.
                if ("irons_spellbooks:lightning_lance".equals(id)) {
                    continue;
                }
                Recipe recipe = recipe(id);
                if (recipe == null) {
                    continue;
                }
                Spell.CastHand hand = activeHand(player, recipe);
                if (hand == null) {
                    continue;
                }
                Optional<Vec3> point = AnimatedCastPoint.focus(player, hand);
                if (point.isEmpty()) {
                    continue;
                }
                Vec3 at = point.get();
                // The first particle is always the main one; the second is the accent when
                // present, otherwise the main particle again. Each spawns within ±0.06 of the
                // point, drifts sideways at most ±0.0075 and rises at 0.008 to 0.02.
                for (int i = 0; i < 2; i++) {
                    RandomSource random = minecraft.f_91073_.f_46441_;
                    minecraft.f_91073_.m_7106_(i == 1 && recipe.accent() != null ? recipe.accent() : recipe.particle(),
                            at.f_82479_ + (random.m_188500_() - 0.5D) * 0.12D,
                            at.f_82480_ + (random.m_188500_() - 0.5D) * 0.12D,
                            at.f_82481_ + (random.m_188500_() - 0.5D) * 0.12D,
                            (random.m_188500_() - 0.5D) * 0.015D,
                            0.008D + random.m_188500_() * 0.012D,
                            (random.m_188500_() - 0.5D) * 0.015D);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            // A failure for any single player disables the adapter for every later tick, because
            // probed stays true and probe() is never retried.
            disable(failure);
        }
    }

    /**
     * Only stops these extra particles; Iron's own spell effects keep running as usual.
     */
    private static void disable(Throwable failure) {
        unavailable = true;
        SpellCraftMod.LOGGER.warn("Iron casting particle adapter unavailable; native spell effects retained: {}",
                failure.toString());
    }
}
