// Stand-in for Minecraft 1.20.1 (not shipped): key identities, display names, and the held-key state GLFW would report.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class InputConstants {
	public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);
	private static final Set<Key> HELD = new HashSet<>();

	private InputConstants() {}

	/**
	 * Ignores the window and reads the set setHeld fills, where Minecraft asks GLFW for the key's
	 * state.
	 */
	public static boolean m_84830_(long window, int keysym) {
		return HELD.contains(Type.KEYSYM.m_84895_(keysym));
	}

	public static boolean isHeld(Key key) {
		return HELD.contains(key);
	}

	/** Stand-in for the physical state: the host's input (standin.Input) marks a key held or released. */
	public static void setHeld(Key key, boolean down) {
		if (down) HELD.add(key); else HELD.remove(key);
	}

	public enum Type {
		KEYSYM, SCANCODE, MOUSE;

		private final Map<Integer, Key> keys = new HashMap<>();

		public Key m_84895_(int value) {
			return keys.computeIfAbsent(value, v -> new Key(this, v));
		}
	}

	public static final class Key {
		private final Type type;
		private final int value;

		private Key(Type type, int value) {
			this.type = type;
			this.value = value;
		}

		public Type m_84868_() {
			return type;
		}

		public int m_84873_() {
			return value;
		}

		@Override
		public String toString() {
			// Gives display text here, where Minecraft's Key.toString returns its name, such as
			// key.keyboard.a.
			if (value == -1) return "Not Bound";
			if (type == Type.MOUSE) return switch (value) {
				case 0 -> "Left Button";
				case 1 -> "Right Button";
				case 2 -> "Middle Button";
				default -> "Button " + (value + 1);
			};
			if (type == Type.SCANCODE) return "Scancode " + value;
			if (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9') return String.valueOf((char) value);
			return switch (value) {
				case 32 -> "Space";
				case 256 -> "Escape";
				case 257 -> "Enter";
				case 258 -> "Tab";
				case 340 -> "Left Shift";
				case 341 -> "Left Control";
				case 342 -> "Left Alt";
				default -> "Key " + value;
			};
		}
	}
}
