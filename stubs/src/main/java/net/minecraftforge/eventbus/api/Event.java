// Stand-in for Forge 47 (not shipped): base event with cancellation.
package net.minecraftforge.eventbus.api;

/**
 * Only cancellation is modelled here. Forge's Event also carries a Result through getResult,
 * setResult and hasResult, which this stub lacks.
 */
public class Event {
	private boolean canceled;

	public boolean isCancelable() {
		for (Class<?> c = getClass(); c != Event.class; c = c.getSuperclass())
			if (c.isAnnotationPresent(Cancelable.class)) return true;
		return false;
	}

	public boolean isCanceled() { return canceled; }

	public void setCanceled(boolean cancel) {
		if (!isCancelable()) throw new UnsupportedOperationException("Event " + getClass().getName() + " is not cancelable");
		canceled = cancel;
	}
}
