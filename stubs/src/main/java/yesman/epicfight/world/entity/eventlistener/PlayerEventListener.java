// Stand-in for Epic Fight 20.x (not shipped): per-player listeners keyed by event type and UUID.
package yesman.epicfight.world.entity.eventlistener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class PlayerEventListener {
	private final Map<EventType<?>, Map<UUID, Consumer<?>>> listeners = new HashMap<>();

	public <T extends PlayerEvent<?>> void addEventListener(EventType<T> type, UUID uuid, Consumer<T> listener) {
		listeners.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(uuid, listener);
	}

	public void removeListener(EventType<?> type, UUID uuid) {
		Map<UUID, Consumer<?>> map = listeners.get(type);
		if (map != null) map.remove(uuid);
	}

	/** Runs every listener of the type in the order added; returns whether the event ended cancelled. */
	@SuppressWarnings("unchecked")
	public <T extends PlayerEvent<?>> boolean triggerEvents(EventType<T> type, T event) {
		for (Consumer<?> listener : List.copyOf(listeners.getOrDefault(type, Map.of()).values())) ((Consumer<T>) listener).accept(event);
		return event.isCanceled();
	}

	public static final class EventType<T extends PlayerEvent<?>> {
		public static final EventType<SkillCastEvent> SKILL_CAST_EVENT = new EventType<>("skill_cast_event");

		private final String name;

		private EventType(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
	}
}
