// Stand-in for Epic Fight 20.x (not shipped): Epic Fight's key mappings that the mod and the host's input handling read.
package yesman.epicfight.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

public final class EpicFightKeyMappings {
	public static final KeyMapping SKILL_EDIT = new KeyMapping("key.epicfight.skill_gui",
			InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.epicfight.gui");
	public static final KeyMapping WEAPON_INNATE_SKILL = new KeyMapping("key.epicfight.weapon_innate_skill",
			InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_2, "key.epicfight.combat");
	public static final KeyMapping DODGE = new KeyMapping("key.epicfight.dodge",
			InputConstants.Type.KEYSYM, 342, "key.epicfight.combat"); // left Alt
	public static final KeyMapping GUARD = new KeyMapping("key.epicfight.guard",
			InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_2, "key.epicfight.combat");
	/** Switches between mining and battle mode (the host's input handling toggles the player's mode). */
	public static final KeyMapping SWITCH_MODE = new KeyMapping("key.epicfight.switch_mode",
			InputConstants.Type.KEYSYM, 82, "key.epicfight.combat");

	private EpicFightKeyMappings() {}
}
