package com.bk.spellcraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

import yesman.epicfight.client.input.EpicFightKeyMappings;

/**
 * Resolves the default clash between the casting-mode key and Epic Fight's skill
 * menu key. When both are still on their defaults and bound to plain K, the skill
 * menu key is moved to Shift+K once and the player is told about it. Custom binds
 * and K with a modifier are left untouched.
 */
final class DefaultKeyConflicts {
    /**
     * Never reset here, so the clash check runs at most once per client run.
     */
    private static boolean checked;

    private DefaultKeyConflicts() {}

    static void resolve(Minecraft mc) {
        // The check waits for a local player, because the notice is sent to that player.
        if (checked || mc.f_91074_ == null) return;
        checked = true;

        KeyMapping skill = EpicFightKeyMappings.SKILL_EDIT;
        // Nothing changes unless both mappings pass m_90864_ and both are plain K.
        if (!SpellKeys.CASTING_MODE.m_90864_() || !skill.m_90864_()
                || !plainK(SpellKeys.CASTING_MODE) || !plainK(skill)) return;

        skill.setKeyModifierAndCode(KeyModifier.SHIFT, skill.getKey());
        KeyMapping.m_90854_();
        mc.f_91074_.m_5661_(Component.m_237115_(
                "message.bks_spellcraft.default_key_conflict"), false);
    }

    /**
     * True while Shift is held, the casting key is plain K and the skill menu key
     * is Shift plus that same key, so the press belongs to the skill menu.
     */
    static boolean reservedSkillMenuChord() {
        KeyMapping skill = EpicFightKeyMappings.SKILL_EDIT;
        return plainK(SpellKeys.CASTING_MODE) && Screen.m_96638_()
                && skill.getKeyModifier() == KeyModifier.SHIFT
                && skill.getKey().equals(SpellKeys.CASTING_MODE.getKey());
    }

    /**
     * Requires a keyboard key K with no modifier. A mouse binding or K with a modifier fails.
     */
    private static boolean plainK(KeyMapping key) {
        return key.getKey().m_84868_() == InputConstants.Type.KEYSYM
                && key.getKey().m_84873_() == GLFW.GLFW_KEY_K
                && key.getKeyModifier() == KeyModifier.NONE;
    }
}
