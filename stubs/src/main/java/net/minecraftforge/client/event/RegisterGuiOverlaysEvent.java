// Stand-in for Forge 47 (not shipped): HUD overlay registration (mod bus); the host draws getOverlays() each frame.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
	private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

	/**
	 * A repeated id replaces the earlier overlay here; Forge rejects duplicates.
	 */
	public void registerAboveAll(String id, IGuiOverlay overlay) { overlays.put(id, overlay); }

	/** Overlays in drawing order, by id. */
	public Map<String, IGuiOverlay> getOverlays() { return overlays; }
}
