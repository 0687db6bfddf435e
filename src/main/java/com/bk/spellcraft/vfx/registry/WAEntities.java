/*
 * Declares the mod's two effect entity types in a deferred register under the bks_spellcraft
 * namespace; each type is built lazily by its supplier when Forge fires entity registration.
 * register must be given the mod event bus during mod construction, and the RegistryObject fields
 * only resolve after that registration has run.
 */
package com.bk.spellcraft.vfx.registry;

import com.bk.spellcraft.vfx.entity.SurgeEntity;
import com.bk.spellcraft.vfx.entity.VfxEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's effect entities: travelling surges and slash-aftermath visuals. */
public final class WAEntities {
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "bks_spellcraft");

    /**
     * Both types use MobCategory.MISC and are built with the same id as their registry name.
     */
    public static final RegistryObject<EntityType<SurgeEntity>> SURGE = ENTITIES.register("surge",
            () -> EntityType.Builder.<SurgeEntity>m_20704_(SurgeEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20712_("surge"));
    public static final RegistryObject<EntityType<VfxEntity>> VFX = ENTITIES.register("vfx",
            () -> EntityType.Builder.<VfxEntity>m_20704_(VfxEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20712_("vfx"));

    private WAEntities() {}

    public static void register(IEventBus bus) { ENTITIES.register(bus); }
}
