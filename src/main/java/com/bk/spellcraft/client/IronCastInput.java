/*
 * Resolves the cast key mapping of Iron's Spells by reflection on first use, and when an incoming
 * key or mouse button matches it, calls that mapping's boolean consume() method. mapping() probes
 * only once and caches the mapping and the method in static fields. If Iron's Spells is absent
 * they stay null silently. Any other reflective failure, during the probe or a later consume, logs
 * a warning and clears both. claimKey and claimMouse then do nothing, because mapping() keeps
 * returning the cleared value.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.SpellCraftMod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.KeyMapping;

final class IronCastInput {
    private static boolean probed;
    private static KeyMapping cast;
    private static Method consume;

    private IronCastInput() {
    }

    static void claimKey(int key, int scanCode) {
        KeyMapping mapping = mapping();
        if (mapping != null && mapping.m_90832_(key, scanCode)) {
            consumePress(mapping);
        }
    }

    static void claimMouse(int button) {
        KeyMapping mapping = mapping();
        if (mapping != null && mapping.m_90830_(button)) {
            consumePress(mapping);
        }
    }

    /**
     * Because probed is never reset, a mapping cleared by disable() is never looked up again.
     */
    private static KeyMapping mapping() {
        if (probed) {
            return cast;
        }
        probed = true;
        try {
            Class<?> keys = Class.forName("io.redspace.ironsspellbooks.player.KeyMappings", false,
                    IronCastInput.class.getClassLoader());
            Object value = keys.getField("SPELLBOOK_CAST_ACTIVE_KEYMAP").get(null);
            // A value that is not a KeyMapping, or a consume method that does not return boolean,
            // counts as a failure and disables the feature.
            if (!(value instanceof KeyMapping mapping)) {
                throw new IllegalStateException("Unknown Iron cast mapping type");
            }
            Method method = value.getClass().getMethod("consume");
            if (method.getReturnType() != boolean.class) {
                throw new NoSuchMethodException("Iron consume must return boolean");
            }
            consume = method;
            cast = mapping;
        } catch (ClassNotFoundException absent) {
            // Iron's Spells is not installed.
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
        }
        return cast;
    }

    private static void consumePress(KeyMapping mapping) {
        try {
            consume.invoke(mapping);
        } catch (InvocationTargetException failure) {
            Throwable cause = failure.getCause();
            // Errors thrown by consume() are rethrown unless they are linkage errors; exceptions
            // and linkage errors disable the feature instead.
            if (cause instanceof Error error && !(error instanceof LinkageError)) {
                throw error;
            }
            disable(cause == null ? failure : cause);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            disable(failure);
        }
    }

    /**
     * Clears both fields and logs once per failure; callers see null from mapping() afterwards.
     */
    private static void disable(Throwable failure) {
        cast = null;
        consume = null;
        SpellCraftMod.LOGGER.warn("Iron cast input ownership unavailable: {}", failure.toString());
    }
}
