// Stand-in for Forge 47 (not shipped): a setup event whose enqueued work the host runs after posting it.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
	private record Work(Runnable task, CompletableFuture<Void> done) {}

	private final List<Work> queue = new ArrayList<>();

	public CompletableFuture<Void> enqueueWork(Runnable work) {
		CompletableFuture<Void> done = new CompletableFuture<>();
		queue.add(new Work(work, done));
		return done;
	}

	/** Host: runs the queued work in order (as Forge does on the main thread after dispatch). */
	public void runEnqueuedWork() {
		List<Work> work = new ArrayList<>(queue);
		queue.clear();
		for (Work w : work) {
			// A throwing task escapes here and skips the rest; in Forge only that task's future
			// fails.
			w.task.run();
			w.done.complete(null);
		}
	}
}
