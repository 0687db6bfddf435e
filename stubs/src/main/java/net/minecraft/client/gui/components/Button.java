// Stand-in for Minecraft 1.20.1 (not shipped): a clickable button; a left click inside an active button runs onPress.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import standin.Record;

public class Button {
	private final Component message;
	private final OnPress onPress;
	private final Tooltip tooltip;
	private final int x, y;
	public final int f_93618_, f_93619_;
	public boolean f_93623_ = true;

	protected Button(int x, int y, int width, int height, Component message, OnPress onPress, Tooltip tooltip) {
		this.x = x;
		this.y = y;
		this.f_93618_ = width;
		this.f_93619_ = height;
		this.message = message;
		this.onPress = onPress;
		this.tooltip = tooltip;
	}

	public static Builder m_253074_(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	/** The label a user sees: the message, or the tooltip text for an icon-only button. */
	public String label() {
		String text = message.getString();
		return text.isEmpty() && tooltip != null ? tooltip.message.getString() : text;
	}

	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, f_93623_ ? 0xFF404040 : 0xFF202020);
		Record.add("hud", "[" + label() + "]" + (f_93623_ ? "" : " (inactive)") + " at " + x + "," + y);
	}

	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (!f_93623_ || button != 0 || mouseX < x || mouseY < y || mouseX >= x + f_93618_ || mouseY >= y + f_93619_)
			return false;
		// No click sound plays; vanilla plays the button press sound before onPress.
		onPress.m_93750_(this);
		return true;
	}

	@FunctionalInterface
	public interface OnPress {
		void m_93750_(Button button);
	}

	@FunctionalInterface
	public interface CreateNarration {
		MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
	}

	public static final class Builder {
		private final Component message;
		private final OnPress onPress;
		private Tooltip tooltip;
		private int x, y, width = 150, height = 20;

		Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder m_252778_(CreateNarration narration) {
			// The narration is dropped; vanilla's builder keeps it for the narrator.
			return this;
		}

		public Builder m_257505_(Tooltip tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		public Builder m_252987_(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public Button m_253136_() {
			return new Button(x, y, width, height, message, onPress, tooltip);
		}
	}
}
