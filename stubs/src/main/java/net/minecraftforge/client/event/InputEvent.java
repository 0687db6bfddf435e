// Stand-in for Forge 47 (not shipped): raw key/mouse input and key-mapping interaction events the host posts.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
	public static class MouseButton extends InputEvent {
		private final int button, action;

		/**
		 * Drops the modifiers, which Forge keeps for getModifiers.
		 */
		public MouseButton(int button, int action, int modifiers) {
			this.button = button;
			this.action = action;
		}

		public int getButton() { return button; }

		/** GLFW action: 1 press, 0 release. */
		public int getAction() { return action; }

		public static class Post extends MouseButton {
			public Post(int button, int action, int modifiers) { super(button, action, modifiers); }
		}
	}

	@Cancelable
	public static class MouseScrollingEvent extends InputEvent {
		private final double scrollDelta;

		public MouseScrollingEvent(double scrollDelta) { this.scrollDelta = scrollDelta; }

		public double getScrollDelta() { return scrollDelta; }
	}

	public static class Key extends InputEvent {
		private final int key, scanCode, action;

		/**
		 * Drops the modifiers too, unlike Forge's getModifiers.
		 */
		public Key(int key, int scanCode, int action, int modifiers) {
			this.key = key;
			this.scanCode = scanCode;
			this.action = action;
		}

		public int getKey() { return key; }

		public int getScanCode() { return scanCode; }

		public int getAction() { return action; }
	}

	/** Attack (button 0), use (1) or pick (2) key mapping fired; canceling skips the vanilla action. */
	@Cancelable
	public static class InteractionKeyMappingTriggered extends InputEvent {
		private final int button;

		/**
		 * Drops the key mapping and hand, which Forge returns from getKeyMapping and getHand.
		 */
		public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
			this.button = button;
		}

		public boolean isAttack() { return button == 0; }

		public boolean isUseItem() { return button == 1; }

		/** No hand is swung here, so there is nothing to turn off. */
		public void setSwingHand(boolean value) {}
	}
}
