// Stand-in for Minecraft 1.20.1 + Forge 47 (not shipped): key bindings with real down state, click counter,
// conflict context and modifier; the host presses keys through the static click/set methods.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
	private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
	private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
	private final String name, category;
	private final InputConstants.Key defaultKey;
	private final KeyModifier defaultModifier;
	private final IKeyConflictContext context;
	private InputConstants.Key key;
	private KeyModifier modifier;
	private boolean isDown;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int code, String category) {
		this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type.m_84895_(code), category);
	}

	public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int code, String category) {
		this(name, context, KeyModifier.NONE, type.m_84895_(code), category);
	}

	public KeyMapping(String name, IKeyConflictContext context, InputConstants.Key key, String category) {
		this(name, context, KeyModifier.NONE, key, category);
	}

	public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Key key,
			String category) {
		this.name = name;
		this.category = category;
		this.context = context;
		this.key = this.defaultKey = key;
		this.modifier = this.defaultModifier = modifier;
		ALL.put(name, this);
		MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
	}

	/** Stand-in lookup for the host: the mapping registered under a name such as "key.bks_spellcraft.cast". */
	public static KeyMapping byName(String name) {
		return ALL.get(name);
	}

	/** A press: the one active mapping on that key (modifier bindings first, as Forge does) gets a click. */
	public static void m_90835_(InputConstants.Key key) {
		KeyMapping hit = null;
		for (KeyMapping km : MAP.getOrDefault(key, List.of())) {
			if (!km.active()) continue;
			if (km.modifier != KeyModifier.NONE) { hit = km; break; }
			if (hit == null) hit = km;
		}
		if (hit != null) hit.clickCount++;
	}

	/** Holds or releases every mapping bound to a key (the host has already set the key's physical state). */
	public static void m_90837_(InputConstants.Key key, boolean down) {
		for (KeyMapping km : MAP.getOrDefault(key, List.of())) km.m_7249_(down);
	}

	public static void m_90847_() {
		for (KeyMapping km : ALL.values()) {
			km.isDown = false;
			km.clickCount = 0;
		}
	}

	public static void m_90854_() {
		MAP.clear();
		for (KeyMapping km : ALL.values()) MAP.computeIfAbsent(km.key, k -> new ArrayList<>()).add(km);
	}

	private boolean active() {
		if (!context.isActive()) return false;
		if (modifier != KeyModifier.NONE) return modifier.held();
		// As Forge: a plain binding is active under any modifier in game, elsewhere only with none held.
		if (context.conflicts(KeyConflictContext.IN_GAME)) return true;
		return !KeyModifier.SHIFT.held() && !KeyModifier.CONTROL.held() && !KeyModifier.ALT.held();
	}

	public boolean m_90857_() {
		return isDown && active();
	}

	public boolean m_90859_() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public void m_7249_(boolean down) {
		isDown = down;
	}

	public boolean m_90830_(int button) {
		return key.m_84868_() == InputConstants.Type.MOUSE && key.m_84873_() == button;
	}

	public boolean m_90832_(int keysym, int scancode) {
		return keysym == -1
				? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scancode
				: key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keysym;
	}

	public boolean m_90864_() {
		return key.equals(defaultKey) && modifier == defaultModifier;
	}

	/**
	 * The label is the key's toString plus the modifier's enum name; the game shows the key's
	 * localized display name and Forge's translated modifier combination.
	 */
	public Component m_90863_() {
		return Component.m_237113_(modifier == KeyModifier.NONE ? key.toString() : modifier.name() + " + " + key);
	}

	public String m_90860_() {
		return name;
	}

	public InputConstants.Key getKey() {
		return key;
	}

	public KeyModifier getKeyModifier() {
		return modifier;
	}

	/**
	 * The key lookup used by m_90835_ and m_90837_ is not updated here, so the mapping keeps
	 * answering its old key until m_90854_ rebuilds it; Forge moves it in that lookup at once.
	 */
	public void setKeyModifierAndCode(KeyModifier modifier, InputConstants.Key key) {
		this.modifier = modifier;
		this.key = key;
	}

	@Override
	public String toString() {
		return name + " [" + m_90863_().getString() + "] (" + category + ")";
	}
}
