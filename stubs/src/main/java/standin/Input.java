// Stand-in host (not shipped): the keyboard and mouse that the console drives, handled as the game's GLFW
// callbacks do (an open screen gets the press, else the key mappings), each followed by Forge's input event.
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.settings.KeyModifier;

/**
 * press marks a key held, sends it to an open screen or else to the key mappings, then posts
 * Forge's event; the mouse helpers scale between GUI units and window pixels.
 */
final class Input {
	static final Set<String> ACTIONS = Set.of("tick", "key", "click", "mouse", "scroll", "bind", "hold", "frame", "look", "move", "respawn", "rejoin",
			"tab", "npc", "jei");
	static final String USAGE = "tick [n] | key <mapping|key> down|up | click left|right|middle down|up [x y] | mouse <x> <y>"
			+ " | scroll <amount> | bind <mapping> <key|none> | hold main|off <item id> | frame | look <yaw> <pitch>"
			+ " | move player|zombie <x> <y> <z> | heal player|zombie <amount> | respawn | rejoin | tab"
			+ " | npc cast|forecast <spell> [charged] | npc hold <item id> | npc cancel | jei | [/]<command>";
	private static final Map<String, Integer> NAMED = Map.of("escape", 256, "enter", 257, "tab", 258, "backspace", 259,
			"space", 32, "shift", KeyModifier.SHIFT.keysym, "ctrl", KeyModifier.CONTROL.keysym, "alt", KeyModifier.ALT.keysym, "f5", 294);

	private Input() {}

	/** A key by name: a letter or digit, escape/enter/tab/backspace/space/shift/ctrl/alt/f5, or mouse<n> (1 = left). */
	static InputConstants.Key named(String name) {
		String n = name.toLowerCase();
		if (n.matches("mouse[1-8]")) return InputConstants.Type.MOUSE.m_84895_(n.charAt(5) - '1');
		if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return InputConstants.Type.KEYSYM.m_84895_(Character.toUpperCase(n.charAt(0)));
		Integer code = NAMED.get(n);
		return code == null ? null : InputConstants.Type.KEYSYM.m_84895_(code);
	}

	/** GLFW modifier bits (shift 1, control 2, alt 4) of the held modifier keys. */
	private static int mods() {
		return (KeyModifier.SHIFT.held() ? 1 : 0) | (KeyModifier.CONTROL.held() ? 2 : 0) | (KeyModifier.ALT.held() ? 4 : 0);
	}

	/** A physical press or release, as GLFW reports it to the game. */
	static void press(Host host, InputConstants.Key key, boolean down) {
		boolean mouse = key.m_84868_() == InputConstants.Type.MOUSE;
		int code = key.m_84873_(), mods = mods();
		int keysym = key.m_84868_() == InputConstants.Type.KEYSYM ? code : -1, scancode = keysym == -1 ? code : 0;
		InputConstants.setHeld(key, down);
		Screen screen = host.mc.f_91080_;
		// A release always goes to the key mappings here, while the game gives an open screen its
		// keyReleased or mouseReleased call.
		if (screen == null || !down) {
			KeyMapping.m_90837_(key, down);
			if (down) KeyMapping.m_90835_(key);
		} else if (mouse) {
			screen.m_6375_(mouseX(host), mouseY(host), code);
		} else {
			screen.m_7933_(keysym, scancode, mods);
		}
		host.bus.post(mouse ? new InputEvent.MouseButton.Post(code, down ? 1 : 0, mods) : new InputEvent.Key(keysym, scancode, down ? 1 : 0, mods));
	}

	/** Moves the cursor to a point given in GUI units (what screens and their buttons use). */
	static void moveMouse(Host host, double x, double y) {
		Window window = host.mc.m_91268_();
		host.mc.f_91067_.m_91561_(window.m_85439_(), x * window.m_85443_() / window.m_85445_(), y * window.m_85444_() / window.m_85446_());
	}

	static double mouseX(Host host) {
		return host.mc.f_91067_.m_91589_() * host.mc.m_91268_().m_85445_() / host.mc.m_91268_().m_85443_();
	}

	static double mouseY(Host host) {
		return host.mc.f_91067_.m_91594_() * host.mc.m_91268_().m_85446_() / host.mc.m_91268_().m_85444_();
	}
}
