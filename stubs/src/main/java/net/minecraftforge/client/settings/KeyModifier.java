// Stand-in for Forge 47 (not shipped): modifier key required by a key mapping.
package net.minecraftforge.client.settings;

public enum KeyModifier { CONTROL, SHIFT, ALT, NONE }
