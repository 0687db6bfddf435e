// Stand-in for Forge 47 (not shipped): the in-game HUD passed to overlays.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

public class ForgeGui {
	/**
	 * minecraft is ignored; Forge's ForgeGui extends Gui.
	 */
	public ForgeGui(Minecraft minecraft) {}
}
