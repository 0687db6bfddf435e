/*
 * Sets up the mod when the loader constructs it, in a fixed order. The mod bus goes to the entity,
 * particle, sound, attribute and item holders, and lifecycle listeners are added for common setup,
 * animations, the staff capability and, when ArmamentsLink.present() holds, staff skills. The aim
 * lock, the spell command and, only when SpellMana does not share an external pool, our own mana
 * store get registered on the Forge bus. Spells and their books are bootstrapped before the
 * constructor returns. commonSetup then queues the compat, network and poise registrations, plus
 * staff hooks under the same ArmamentsLink check.
 */
package com.bk.spellcraft;

import com.bk.spellcraft.command.SpellCommand;
import com.bk.spellcraft.compat.ArmamentsLink;
import com.bk.spellcraft.compat.SpellPoise;
import com.bk.spellcraft.compat.irons.IronCastingAnimations;
import com.bk.spellcraft.compat.irons.IronSpellCombat;
import com.bk.spellcraft.gameasset.SpellAnimations;
import com.bk.spellcraft.mana.OwnManaStore;
import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.network.SpellNetwork;
import com.bk.spellcraft.registry.SpellAttributes;
import com.bk.spellcraft.registry.SpellItems;
import com.bk.spellcraft.spell.Spells;
import com.bk.spellcraft.staff.StaffCapability;
import com.bk.spellcraft.staff.StaffHooks;
import com.bk.spellcraft.staff.StaffSkills;
import com.bk.spellcraft.vfx.ReviewedSpellSounds;
import com.bk.spellcraft.vfx.effect.AimLock;
import com.bk.spellcraft.vfx.flight.FlightParticles;
import com.bk.spellcraft.vfx.registry.WAEntities;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Epic Fight: BK's SpellCraft.
 *
 * <p>Wires the mod's registries, event listeners and common setup work.
 */
@Mod(SpellCraftMod.MOD_ID)
public class SpellCraftMod {
	public static final String MOD_ID = "bks_spellcraft";
	public static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Each holder receives the mod bus through its register call before any listeners are added.
	 */
	public SpellCraftMod(FMLJavaModLoadingContext context) {
		IEventBus modBus = context.getModEventBus();

		WAEntities.register(modBus);
		FlightParticles.register(modBus);
		ReviewedSpellSounds.register(modBus);
		SpellAttributes.register(modBus);
		SpellItems.register(modBus);
		modBus.addListener(this::commonSetup);
		modBus.addListener(SpellAnimations::register);
		modBus.addListener(StaffCapability::register);
		// The same ArmamentsLink.present() check guards StaffHooks in commonSetup, so staff skills
		// and staff hooks are both installed or both left out.
		if (ArmamentsLink.present()) {
			modBus.addListener(StaffSkills::buildSkills);
		}

		// Registering a Class object subscribes its static @SubscribeEvent methods, so AimLock
		// needs no instance.
		MinecraftForge.EVENT_BUS.register(AimLock.class);

		// The mana pool: share the installed external pool when there is one;
		// otherwise run our own.
		if (!SpellMana.sharesExternalPool()) {
			// Exactly one of the two branches runs. OwnManaStore listens only when no shared pool
			// was found.
			MinecraftForge.EVENT_BUS.register(OwnManaStore.class);
			LOGGER.info("SpellCraft runs its own mana pool (no shared pool present).");
		} else {
			LOGGER.info("SpellCraft shares the installed Weapon Skills / Iron mana pool.");
		}

		MinecraftForge.EVENT_BUS.register(SpellCommand.class);

		// Spells are bootstrapped in the constructor itself, and registerBooks runs right after
		// them.
		Spells.bootstrap();
		SpellItems.registerBooks();

		LOGGER.info("Epic Fight: BK's SpellCraft loaded.");
	}

	/**
	 * enqueueWork defers each runnable until the parallel setup phase is over and then runs it on
	 * the main thread. Everything listed here therefore runs after the constructor's
	 * registrations.
	 */
	private void commonSetup(FMLCommonSetupEvent event) {
		event.enqueueWork(IronCastingAnimations::register);
		event.enqueueWork(IronSpellCombat::register);
		event.enqueueWork(SpellNetwork::register);
		event.enqueueWork(SpellPoise::register);
		// Staff hooks are installed only when the armaments link is present.
		if (ArmamentsLink.present()) {
			event.enqueueWork(StaffHooks::register);
		}
	}
}
