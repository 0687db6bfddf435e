/*
 * Finds which Carian form a staff stack conjures by scanning its sockets for a Carian blade spell
 * id. Each constant is also the Epic Fight style for that form. Each constant carries the spell id
 * it matches, the base name of its swing clip and the attack speed applied while its style is
 * active. CarianStyles and EfCarianStyles feed swing() and attackSpeed() into the weapon builder.
 */
package com.bk.spellcraft.staff;

import com.bk.spellcraft.gameasset.SpellAnimations;
import com.mojang.datafixers.util.Pair;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.Style;

/**
 * The Carian blade a staff conjures for its swings, taken from the Carian blade spell socketed in
 * it; each form is also the Epic Fight style the staff then animates as.
 */
public enum CarianForm implements Style {
    /**
     * Each first argument must equal a socketed spell id exactly. The swing name gets "_right"
     * appended when its clip is looked up.
     */
    SLICER("carian_slicer", "nimble_swing", 1.8F),
    GREATSWORD("carian_greatsword", "great_swing", 1.0F);

    private final String spellId;
    private final String swing;
    private final float attackSpeed;

    CarianForm(String spellId, String swing, float attackSpeed) {
        this.spellId = spellId;
        this.swing = swing;
        this.attackSpeed = attackSpeed;
    }

    /** The form of the first Carian blade spell in the stack's sockets (1 to 4), or null. */
    public static CarianForm of(ItemStack stack) {
        // A stack without sockets is never a forms staff. form.spellId.equals(id) is false for a
        // null id, so an empty socket just moves the scan on.
        if (!StaffSockets.hasSockets(stack)) return null;
        for (int socket = 1; socket <= StaffSockets.SOCKETS; socket++) {
            String id = StaffSockets.spellId(stack, socket);
            // The lowest socket wins: with GREATSWORD's spell in socket 1 and SLICER's in socket
            // 3, the result is GREATSWORD.
            for (CarianForm form : values()) if (form.spellId.equals(id)) return form;
        }
        return null;
    }

    public Style style() {
        return this;
    }

    /** The conjured swing clip of this form (the Carian blade spell's own swing group). */
    AnimationManager.AnimationAccessor<StaticAnimation> swing() {
        // Looks the clip up through SpellAnimations on every call; SLICER asks for
        // "nimble_swing_right".
        return SpellAnimations.clip(swing + "_right");
    }

    /** The form's attack speed, on the staff style's modifier id (one style is active at a time). */
    Pair<Attribute, AttributeModifier> attackSpeed() {
        // Gives 1.8 for SLICER and 1.0 for GREATSWORD, on the same modifier UUID that the staff
        // style uses.
        return Pair.of(Attributes.f_22283_, StaffCapability.speedModifier(StaffCapability.STAFF_SPEED_UUID,
                "carian attack speed", attackSpeed));
    }

    /** The conjured blade takes the off hand. */
    @Override
    public boolean canUseOffhand() {
        return false;
    }

    /** Numbered after Epic Fight's styles and the staff style. */
    @Override
    public int universalOrdinal() {
        // With N Epic Fight styles and one StaffStyles constant, SLICER is N + 1 and GREATSWORD N
        // + 2, so these numbers never overlap either range.
        return CapabilityItem.Styles.values().length + StaffStyles.values().length + ordinal();
    }
}
