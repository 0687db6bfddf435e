/*
 * Each enqueueWork block registers item property functions through register, which passes their
 * values on unchanged. Book tiers come from SpellBookItem; the conjure, blade_phase and blade_size
 * properties come from ConjureClient and StaffForms; the staff casting and cast_blend channels
 * come from CastGlowClient, except that lanceOnStaff overrides both channels. Colour tinting is
 * registered separately for all book items.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.compat.ArmamentsLink;
import com.bk.spellcraft.item.SpellBookItem;
import com.bk.spellcraft.item.StaffItem;
import com.bk.spellcraft.registry.SpellItems;
import com.bk.spellcraft.registry.SpellTags;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.SpellLore;
import com.bk.spellcraft.staff.StaffForms;
import com.bk.spellcraft.staff.StaffHooks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Client setup: key mappings, the spell HUD overlay, item model properties for
 * spell books and staves, and spell-book tint colours.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        SpellKeys.register(event);
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Registers the HUD overlay under the id spell_hud, above every other overlay.
        event.registerAboveAll("spell_hud", SpellHudOverlay.INSTANCE);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Spell-book tier model predicate.
        event.enqueueWork(() -> {
            for (Item book : SpellItems.allBookItems()) {
                register(book, new ResourceLocation("bks_spellcraft", "tier"),
                        (stack, level, entity, seed) -> {
                            Spell spell = SpellBookItem.spellOf(stack);
                            // A book without a spell reads 0, the same value as a spell whose tier
                            // has ordinal 0.
                            return spell == null ? 0.0F : spell.tier().ordinal();
                        });
            }
        });
        // Conjured-form predicates on every staff and on the conjured blade.
        event.enqueueWork(() -> {
            ResourceLocation conjure = new ResourceLocation("bks_spellcraft", "conjure");
            ResourceLocation bladeSize = new ResourceLocation("bks_spellcraft", "blade_size");
            ResourceLocation bladePhase = new ResourceLocation("bks_spellcraft", "blade_phase");
            List<Item> conjuredHolders = new ArrayList<>();
            // Scans the item registry during setup and collects every StaffItem; the conjured
            // blade is then added to the same list.
            for (Item item : ForgeRegistries.ITEMS) {
                if (item instanceof StaffItem) {
                    conjuredHolders.add(item);
                }
            }
            conjuredHolders.add(SpellItems.CONJURED_BLADE.get());
            for (Item item : conjuredHolders) {
                register(item, conjure, (stack, level, holder, seed) -> {
                    if (holder == null) {
                        return 0.0F;
                    }
                    // The conjured blade always reports the form; staves only when
                    // they are the holder's main-hand stack.
                    if (stack.m_41720_() != SpellItems.CONJURED_BLADE.get() && holder.m_21205_() != stack) {
                        return 0.0F;
                    }
                    return ConjureClient.formOf(holder);
                });
                // blade_phase has no hand check and reads ConjureClient.phaseOf for any holder.
                register(item, bladePhase, (stack, level, holder, seed) -> holder == null
                        ? 0.0F : ConjureClient.phaseOf(holder));
                register(item, bladeSize, (stack, level, holder, seed) -> {
                    // The blade size is 0 unless a form is active; otherwise it is the stage
                    // StaffForms reads from the holder's Epic Fight patch, or 0 when there is no
                    // patch.
                    if (holder == null || ConjureClient.formOf(holder) == 0) {
                        return 0.0F;
                    }
                    var patch = EpicFightCapabilities.getEntityPatch(holder, LivingEntityPatch.class);
                    return patch == null ? 0.0F : StaffForms.stage(patch);
                });
            }
            // StaffHooks client registration runs only when ArmamentsLink.present() is true.
            if (ArmamentsLink.present()) {
                StaffHooks.registerClient();
            }
        });
        // Casting and cast-blend channels for staves.
        event.enqueueWork(() -> {
            ResourceLocation casting = new ResourceLocation("bks_spellcraft", "casting");
            ResourceLocation blend = new ResourceLocation("bks_spellcraft", "cast_blend");
            for (Item item : ForgeRegistries.ITEMS) {
                if (!(item instanceof StaffItem)) {
                    continue;
                }
                register(item, casting, (stack, level, holder, seed) -> {
                    if (holder == null) {
                        return 0.0F;
                    }
                    // The stack must be the same object as one of the holder's two held stacks;
                    // otherwise the channel reads 0.
                    if (holder.m_21205_() != stack && holder.m_21206_() != stack) {
                        return 0.0F;
                    }
                    // A lance drawn from a staff reports the lightning school.
                    return lanceOnStaff(holder, stack)
                            ? (float) (SpellLore.School.LIGHTNING.ordinal() + 1)
                            : CastGlowClient.castingOf(holder);
                });
                register(item, blend, (stack, level, holder, seed) -> {
                    if (holder == null) {
                        return 0.0F;
                    }
                    if (holder.m_21205_() != stack && holder.m_21206_() != stack) {
                        return 0.0F;
                    }
                    // A lance drawn from a staff holds the fully blended phase.
                    if (lanceOnStaff(holder, stack)) {
                        return 3.0F;
                    }
                    int phase = CastGlowClient.blendOf(holder);
                    // Stacks with the STAVES tag cap the phase at 3, so blendOf's hold value of 4
                    // reads as 3 on them, while untagged staff items read 4.
                    return stack.m_204117_(SpellTags.STAVES) ? Math.min(3, phase) : phase;
                });
            }
        });
    }

    /** Registered properties read clamped to 0..1; these carry whole numbers above 1, so they read as returned. */
    private static void register(Item item, ResourceLocation id, ClampedItemPropertyFunction property) {
        // Both methods return the wrapped function's value, so a casting value of 7, for example,
        // reaches the model as 7.
        ItemProperties.register(item, id, new ClampedItemPropertyFunction() {
            @Override
            public float m_142187_(ItemStack stack, ClientLevel level, LivingEntity holder, int seed) {
                return property.m_142187_(stack, level, holder, seed);
            }

            @Override
            public float m_141951_(ItemStack stack, ClientLevel level, LivingEntity holder, int seed) {
                return m_142187_(stack, level, holder, seed);
            }
        });
    }

    private static boolean lanceOnStaff(LivingEntity holder, ItemStack stack) {
        if (!IronProjectionOwnership.drawingLance(holder)) {
            return false;
        }
        // The hand is m_7655_() while m_6117_() is true, and the main hand otherwise. The stack
        // must be the same object as the one in that hand and must carry the STAVES tag.
        InteractionHand hand = holder.m_6117_() ? holder.m_7655_() : InteractionHand.MAIN_HAND;
        return holder.m_21120_(hand) == stack && stack.m_204117_(SpellTags.STAVES);
    }

    /** Tint layer 0 of spell books to the school's colour. */
    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, tintIndex) -> {
            // Only tint index 0 is coloured; every other layer gets opaque white.
            if (tintIndex != 0) {
                return 0xFFFFFFFF;
            }
            Spell spell = SpellBookItem.spellOf(stack);
            // Sets the alpha byte fully, so a school colour of 0x3366CC becomes 0xFF3366CC.
            return spell == null ? 0xFFFFFFFF : (0xFF000000 | spell.school().color());
        }, SpellItems.allBookItems());
    }

}
