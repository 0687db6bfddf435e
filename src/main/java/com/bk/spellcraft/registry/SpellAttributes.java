/*
 * Registers the max_mana attribute through a deferred register and attaches it to the entity type
 * f_20532_ when attribute modification runs. register must be called once with the mod bus so that
 * both steps happen.
 */
package com.bk.spellcraft.registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's player attributes. */
public final class SpellAttributes {
    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "bks_spellcraft");

    /** The cap of the own mana pool; synced so the client's HUD bar sees gear bonuses. */
    public static final RegistryObject<Attribute> MAX_MANA = ATTRIBUTES.register("max_mana",
            () -> new RangedAttribute("attribute.name.bks_spellcraft.max_mana", 100.0, 0.0, 10000.0).m_22084_(true));

    private SpellAttributes() {}

    public static void register(IEventBus bus) {
        ATTRIBUTES.register(bus);
        bus.addListener(SpellAttributes::addToPlayers);
    }

    private static void addToPlayers(EntityAttributeModificationEvent event) {
        // MAX_MANA.get() is valid here because the attribute modification event fires after the
        // registries are filled.
        event.add(EntityType.f_20532_, MAX_MANA.get());
    }
}
