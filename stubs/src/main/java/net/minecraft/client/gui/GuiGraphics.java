// Stand-in for Minecraft 1.20.1 (not shipped): GUI drawing; text is recorded as "hud: <text>" (none whose top is at or below the screen bottom: it would not show), fills and blits as "draw: ...", every call is counted.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import standin.Record;

public class GuiGraphics {
	/** Draw calls made through this object (text, fills, blits). */
	public int draws;

	private final Minecraft minecraft;

	public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
		this.minecraft = minecraft;
	}

	public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
		// Colour and shadow are ignored and nothing is rendered; the game draws the glyphs into
		// its buffers.
		draws++;
		if (y < minecraft.m_91268_().m_85446_()) Record.add("hud", text);
		return x + font.m_92895_(text);
	}

	public void m_280653_(Font font, Component text, int centerX, int y, int color) {
		draws++;
		Record.add("hud", text.getString());
	}

	public void m_280509_(int x1, int y1, int x2, int y2, int color) {
		draws++;
		Record.add("draw", "fill " + x1 + "," + y1 + " to " + x2 + "," + y2);
	}

	public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth,
			int texHeight) {
		draws++;
		Record.add("draw", "blit " + texture + " at " + x + "," + y);
	}
}
