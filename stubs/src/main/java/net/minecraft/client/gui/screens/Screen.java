// Stand-in for Minecraft 1.20.1 (not shipped): a GUI screen with its buttons; clicks and Escape work as in game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyModifier;

public abstract class Screen {
	protected final Component f_96539_;
	public int f_96543_, f_96544_;
	protected Minecraft f_96541_;
	protected Font f_96547_;
	private final List<Button> widgets = new ArrayList<>();

	protected Screen(Component title) {
		this.f_96539_ = title;
	}

	public Component m_96636_() {
		return f_96539_;
	}

	public final void m_6575_(Minecraft minecraft, int width, int height) {
		f_96541_ = minecraft;
		f_96547_ = minecraft.f_91062_;
		f_96543_ = width;
		f_96544_ = height;
		m_232761_();
	}

	protected void m_7856_() {}

	protected void m_232761_() {
		widgets.clear();
		m_7856_();
	}

	protected <T extends Button> T m_142416_(T widget) {
		widgets.add(widget);
		return widget;
	}

	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		for (Button b : List.copyOf(widgets)) b.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	public void m_280273_(GuiGraphics graphics) {
		graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
	}

	public boolean m_6375_(double mouseX, double mouseY, int button) {
		for (Button b : List.copyOf(widgets)) if (b.m_6375_(mouseX, mouseY, button)) return true;
		return false;
	}

	public boolean m_7933_(int key, int scanCode, int modifiers) {
		// Escape always closes through m_91152_(null); vanilla checks shouldCloseOnEsc, closes via
		// onClose and also handles Tab and arrow focus keys.
		if (key != 256) return false;
		f_96541_.m_91152_(null);
		return true;
	}

	public void m_86600_() {}

	public boolean m_7043_() {
		return true;
	}

	public static boolean m_96638_() {
		return KeyModifier.SHIFT.held();
	}
}
