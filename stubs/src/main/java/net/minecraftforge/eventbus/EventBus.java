// Stand-in for Forge 47 (not shipped): a working event bus (listeners by type, priority, cancellation).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
	private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {}

	private final List<Listener> listeners = new ArrayList<>();
	private final Class<?> markerType;

	public EventBus() { this(Object.class); }

	/** A bus that accepts only listeners for events implementing markerType (a mod bus: IModBusEvent). */
	public EventBus(Class<?> markerType) { this.markerType = markerType; }

	@Override
	public void register(Object target) {
		boolean statics = target instanceof Class<?>;
		Class<?> owner = statics ? (Class<?>) target : target.getClass();
		// Unlike Forge, which finds listeners through getMethods and so sees only public methods,
		// this loop reads getDeclaredMethods of the class and, for an object, of each superclass
		// below Object. Private and package-private @SubscribeEvent methods are therefore
		// registered too, and setAccessible below lets them be called.
		for (Class<?> c = owner; c != null && c != Object.class; c = statics ? null : c.getSuperclass())
			for (Method m : c.getDeclaredMethods()) {
				SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
				if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
				if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
					throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
				m.setAccessible(true);
				Object receiver = statics ? null : target;
				add(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), (Event e) -> invoke(m, receiver, e));
			}
	}

	private static void invoke(Method m, Object receiver, Event e) {
		try {
			m.invoke(receiver, e);
		} catch (InvocationTargetException x) {
			if (x.getCause() instanceof RuntimeException r) throw r;
			if (x.getCause() instanceof Error r) throw r;
			throw new RuntimeException(x.getCause());
		} catch (IllegalAccessException x) {
			throw new RuntimeException(x);
		}
	}

	@Override
	public <T extends Event> void addListener(Consumer<T> consumer) {
		addListener(EventPriority.NORMAL, consumer);
	}

	@Override
	public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
		// Forge resolves T from the consumer (lambda or method reference) the same way.
		Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
		if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
			throw new IllegalStateException("Cannot resolve the event type of " + consumer);
		add(type, priority, false, consumer);
	}

	@Override
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
		add(eventType, priority, receiveCanceled, consumer);
	}

	@SuppressWarnings("unchecked")
	private synchronized void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<?> call) {
		if (!markerType.isAssignableFrom(type))
			throw new IllegalArgumentException("Listener for " + type.getName() + " on a bus for " + markerType.getSimpleName() + " events");
		listeners.add(new Listener(type, priority, receiveCanceled, (Consumer<Event>) call));
	}

	@Override
	public boolean post(Event event) {
		List<Listener> matching;
		synchronized (this) {
			matching = new ArrayList<>(listeners.stream().filter(l -> l.type.isInstance(event)).toList());
		}
		matching.sort(Comparator.comparing(Listener::priority));
		for (Listener l : matching)
			if (!event.isCanceled() || l.receiveCanceled) l.call.accept(event);
		return event.isCanceled();
	}
}
