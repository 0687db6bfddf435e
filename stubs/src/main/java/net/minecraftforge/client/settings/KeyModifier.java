// Stand-in for Forge 47 (not shipped): modifier key required by a key mapping; each knows its GLFW key and whether
// it is held (the left or the right key), for the mappings, screens and the host's input.
package net.minecraftforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

public enum KeyModifier {
	CONTROL(341), SHIFT(340), ALT(342), NONE(-1);

	/** Stand-in only: the left-hand key's GLFW code (the right-hand one is 4 more); -1 for NONE. */
	public final int keysym;

	KeyModifier(int keysym) {
		this.keysym = keysym;
	}

	/** Stand-in only: whether the left or the right key of this modifier is held; never for NONE. */
	public boolean held() {
		return keysym > 0 && (InputConstants.m_84830_(0L, keysym) || InputConstants.m_84830_(0L, keysym + 4));
	}
}
