// Stand-in for Forge 47 (not shipped): creates mod network channels.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
	private NetworkRegistry() {}

	/** Client and server run the same code here, so both sides must accept the channel's own version. */
	public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
			Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
		String v = version.get();
		// Forge tests these only when a connection is made; here a mismatch fails at creation.
		if (!clientAcceptedVersions.test(v) || !serverAcceptedVersions.test(v))
			throw new IllegalStateException("Channel " + name + " rejects its own protocol version " + v);
		return new SimpleChannel(name);
	}
}
