package com.bk.spellcraft.staff;

import com.bk.spellcraft.compat.ArmamentsLink;
import com.bk.spellcraft.item.StaffItem;
import com.mojang.datafixers.util.Pair;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.forgeevent.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.gameasset.ColliderPreset;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.Style;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/** Weapon capability preset for staves and seals: a spear moveset reusing EpicFight's spear
 * animations in the custom {@link StaffCategory#STAFF} category, with the Carian styles added
 * on top. */
public final class StaffCapability {
    private StaffCapability() {}

    /**
     * Key under which build is registered with EpicFight's preset registry.
     */
    public static final ResourceLocation PRESET = new ResourceLocation("bks_spellcraft", "staff");

    /** Attack speed of the staff style's spear chain. */
    private static final float STAFF_ATTACK_SPEED = 1.6F;

    /** Fixed id of the staff style's attack-speed modifier. */
    static final UUID STAFF_SPEED_UUID = UUID.fromString("5e1c2a70-3b2f-4d0e-9a8c-1f2b3c4d5e01");

    /** Adds the staff preset to EpicFight's weapon capability presets. */
    public static void register(WeaponCapabilityPresetRegistryEvent event) {
        // Registers a factory, so build runs once per item that uses this preset, with that item
        // passed in.
        event.getTypeEntry().put(PRESET, StaffCapability::build);
    }

    /**
     * The STAFF style always gets the spear chain, motions and attack speed. The Carian styles are
     * then added to the same builder.
     */
    private static CapabilityItem.Builder build(Item item) {
        // auto attack = spear chain; DASH = thrust; AIR_SLASH = leap attack
        WeaponCapability.Builder builder = WeaponCapability.builder()
                .category(StaffCategory.STAFF)
                .collider(ColliderPreset.SPEAR)
                // seals cannot be placed in the off-hand
                .canBePlacedOffhand(!(item instanceof StaffItem staff && staff.isSeal()))
                // the held staff's form picks the style
                .styleProvider(StaffCapability::styleOf)
                .newStyleCombo(StaffStyles.STAFF,
                        Animations.SPEAR_ONEHAND_AUTO, Animations.SPEAR_ONEHAND_AUTO, Animations.SPEAR_DASH, Animations.SPEAR_ONEHAND_AIR_SLASH)
                .livingMotionModifier(StaffStyles.STAFF, LivingMotions.IDLE, Animations.BIPED_HOLD_SPEAR)
                .livingMotionModifier(StaffStyles.STAFF, LivingMotions.WALK, Animations.BIPED_WALK_SPEAR)
                .livingMotionModifier(StaffStyles.STAFF, LivingMotions.CHASE, Animations.BIPED_WALK_SPEAR)
                .livingMotionModifier(StaffStyles.STAFF, LivingMotions.RUN, Animations.BIPED_RUN_SPEAR)
                .addStyleAttibutes(StaffStyles.STAFF,
                        Pair.of(Attributes.f_22283_, speedModifier(STAFF_SPEED_UUID, "staff attack speed", STAFF_ATTACK_SPEED)));
        // with Armaments installed its Carian styles apply, otherwise the EpicFight-only ones
        if (ArmamentsLink.present()) {
            // Exactly one of the two Carian style sets is applied, chosen by whether Armaments is
            // present.
            CarianStyles.apply(builder);
        } else {
            EfCarianStyles.apply(builder);
        }
        return builder;
    }

    /** The style a holder's main-hand staff/seal should animate as. */
    static Style styleOf(LivingEntityPatch<?> patch) {
        // A patch without an entity falls back to the plain staff style instead of failing.
        if (patch == null || patch.getOriginal() == null) return StaffStyles.STAFF;
        ItemStack held = patch.getOriginal().m_21205_();
        CarianForm form = CarianForm.of(held);
        // A main-hand stack with no Carian form also animates as the plain staff.
        return form == null ? StaffStyles.STAFF : form.style();
    }

    /** Additive attack-speed modifier that turns a base attack speed of 4.0 into
     * {@code factor}. */
    static AttributeModifier speedModifier(UUID id, String name, float factor) {
        // The amount is added to a base of 4.0. For STAFF_ATTACK_SPEED 1.6 that is 1.6 - 4.0 =
        // -2.4, giving 4.0 - 2.4 = 1.6.
        return new AttributeModifier(id, name, factor - 4.0, AttributeModifier.Operation.ADDITION);
    }
}
