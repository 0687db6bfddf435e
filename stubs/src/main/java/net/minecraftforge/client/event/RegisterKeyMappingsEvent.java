// Stand-in for Forge 47 (not shipped): key mapping registration (mod bus); the host reads getMappings().
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
	private final List<KeyMapping> mappings = new ArrayList<>();

	/**
	 * Only listed; Forge adds it to the game options.
	 */
	public void register(KeyMapping key) { mappings.add(key); }

	public List<KeyMapping> getMappings() { return mappings; }
}
