/*
 * Sends every mana read and spend either to Iron's Spells' MagicData, through reflection in the
 * nested Iron class, or to OwnManaStore. The choice is made on each call by whether that mod is
 * loaded. In both cases the maximum is an attribute value on the player. costOf prices a cast from
 * the combat profile and halves it for a socketed casting stack. tryConsume then takes the amount,
 * and creative players are exempt.
 */
package com.bk.spellcraft.mana;

import com.bk.spellcraft.power.SpellCombatProfiles;
import com.bk.spellcraft.registry.SpellAttributes;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.staff.StaffSockets;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A player's mana: Iron's Spells' pool when that mod is installed (reached by reflection),
 * otherwise the mod's own pool ({@link OwnManaStore}). Creative players cast for free.
 */
public final class SpellMana {
    private static final String IRONS = "irons_spellbooks";

    private SpellMana() {}

    public static boolean sharesExternalPool() {
        return ModList.get().isLoaded(IRONS);
    }

    public static float mana(ServerPlayer player) {
        return sharesExternalPool() ? Iron.mana(player) : OwnManaStore.mana(player);
    }

    public static float maxMana(ServerPlayer player) {
        // With Iron's Spells loaded, its max_mana attribute is looked up by id in the registry on
        // every call, and the player's value for it is the maximum.
        return (float) player.m_21133_(sharesExternalPool()
                ? ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(IRONS, "max_mana"))
                : SpellAttributes.MAX_MANA.get());
    }

    /** Spends {@code amount} if the pool holds it; false (and nothing spent) when short. */
    public static boolean tryConsume(ServerPlayer player, float amount) {
        // Creative players pay nothing and are never refused; neither pool is touched.
        if (player.m_7500_()) return true;
        if (!sharesExternalPool()) return OwnManaStore.spend(player, amount);
        float mana = Iron.mana(player);
        // Checks before setting, so nothing is spent when the pool is short.
        if (mana < amount) return false;
        Iron.setMana(player, mana - amount);
        return true;
    }

    /** A socketed casting staff or seal halves costs; for example, 40 becomes 20. */
    public static float staffFactor(LivingEntity caster) {
        // Only the stack returned by castingStack is checked: a socketed one gives 0.5, anything
        // else 1.0.
        return StaffSockets.hasSockets(StaffSockets.castingStack(caster)) ? 0.5F : 1.0F;
    }

    /** The mana a cast of {@code spell} at {@code stage} costs this player, as NpcCasting prices NPC casts. */
    public static float costOf(ServerPlayer player, Spell spell, int stage) {
        // The profile price for this stage (given spell, stage and the spell's manaCost) is scaled
        // by the staff factor: for example, 40 costs 20 with a socketed staff.
        return SpellCombatProfiles.mana(spell, stage, spell.manaCost()) * staffFactor(player);
    }

    /** Iron's Spells' MagicData, looked up once when first used. */
    private static final class Iron {
        /**
         * Resolved in the static initializer, which runs when Iron is first used. In the code
         * shown, Iron is used only when sharesExternalPool is true.
         */
        private static final Method DATA, GET, SET;

        static {
            try {
                Class<?> data = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
                DATA = data.getMethod("getPlayerMagicData", LivingEntity.class);
                GET = data.getMethod("getMana");
                SET = data.getMethod("setMana", float.class);
            } catch (ReflectiveOperationException e) {
                // A missing class or method fails class initialization, and any later use of Iron
                // then throws NoClassDefFoundError.
                throw new ExceptionInInitializerError(e);
            }
        }

        static float mana(ServerPlayer player) {
            return (float) call(GET, player);
        }

        static void setMana(ServerPlayer player, float mana) {
            call(SET, player, mana);
        }

        private static Object call(Method method, ServerPlayer player, Object... args) {
            try {
                // getPlayerMagicData is static, hence the null receiver. The player's MagicData is
                // fetched again on every call.
                return method.invoke(DATA.invoke(null, player), args);
            } catch (ReflectiveOperationException e) {
                // Any reflective failure, including an exception thrown by the called method,
                // becomes an unchecked IllegalStateException.
                throw new IllegalStateException("Iron's Spells mana call failed: " + method, e);
            }
        }
    }
}
