// Stand-in for Forge 47 (not shipped): the first-person hand is about to be drawn; canceling hides it.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderHandEvent extends Event {
	private final float partialTick;

	/**
	 * hand is dropped; Forge returns it from getHand.
	 */
	public RenderHandEvent(InteractionHand hand, float partialTick) {
		this.partialTick = partialTick;
	}

	public float getPartialTick() { return partialTick; }
}
