// Stand-in for Forge 47 (not shipped): the loading context handed to the mod constructor; the host builds it.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.IModBusEvent;

public class FMLJavaModLoadingContext {
	private static FMLJavaModLoadingContext current;
	private final IEventBus modEventBus;

	public FMLJavaModLoadingContext() { this(new EventBus(IModBusEvent.class)); }

	public FMLJavaModLoadingContext(IEventBus modEventBus) {
		this.modEventBus = modEventBus;
		// This replaces get()'s result for all threads; Forge's get() follows the mod that is
		// loading on the current thread.
		current = this;
	}

	/** The most recently constructed context. */
	public static FMLJavaModLoadingContext get() { return current; }

	public IEventBus getModEventBus() { return modEventBus; }
}
