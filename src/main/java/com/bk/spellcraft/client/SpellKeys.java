/*
 * Declares the spell key mappings with their default bindings, all in one category and limited to
 * the in-game conflict context, and registers them when a RegisterKeyMappingsEvent is passed to
 * register. SpellInput reads these static fields directly.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.memory.SpellMemory;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import org.lwjgl.glfw.GLFW;

public final class SpellKeys {
    private static final String CATEGORY = "key.categories.bks_spellcraft";
    public static final KeyMapping CASTING_MODE = new KeyMapping("key.bks_spellcraft.casting_mode", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);
    public static final KeyMapping CAST = new KeyMapping("key.bks_spellcraft.cast", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping CAST_ALT = new KeyMapping("key.bks_spellcraft.cast_alt", KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_4, CATEGORY);
    public static final KeyMapping CYCLE_MODIFIER = new KeyMapping("key.bks_spellcraft.socket_modifier", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY);
    public static final KeyMapping MENU = new KeyMapping("key.bks_spellcraft.menu", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, CATEGORY);
    /**
     * One mapping per SpellMemory.QUICK slot, filled in the static block below.
     */
    public static final KeyMapping[] QUICK = new KeyMapping[SpellMemory.QUICK];

    static {
        for (int i = 0; i < QUICK.length; i++) {
            // Translation keys are numbered from 1 ("quick_1" for index 0), while SpellInput uses
            // the 0-based index as the packet slot.
            QUICK[i] = new KeyMapping("key.bks_spellcraft.quick_" + (i + 1), KeyConflictContext.IN_GAME, InputConstants.f_84822_, CATEGORY);
        }
    }

    private SpellKeys() {}

    /**
     * The mappings must be registered through this event; SpellInput queries the same static
     * instances.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(CASTING_MODE);
        event.register(CAST);
        event.register(CAST_ALT);
        event.register(CYCLE_MODIFIER);
        event.register(MENU);
        for (KeyMapping key : QUICK) event.register(key);
    }
}
