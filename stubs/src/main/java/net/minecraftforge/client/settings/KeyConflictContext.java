// Stand-in for Forge 47 (not shipped): standard key conflict contexts (GUI = a screen is open).
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
	UNIVERSAL, GUI, IN_GAME;

	@Override
	public boolean isActive() {
		boolean screen = Minecraft.m_91087_().f_91080_ != null;
		return this == UNIVERSAL || (this == GUI) == screen;
	}

	@Override
	public boolean conflicts(IKeyConflictContext other) {
		return this == UNIVERSAL || this == other;
	}
}
