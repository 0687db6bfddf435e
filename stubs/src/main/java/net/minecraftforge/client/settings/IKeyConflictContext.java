// Stand-in for Forge 47 (not shipped): when a key mapping is active and which contexts clash.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
	boolean isActive();

	boolean conflicts(IKeyConflictContext other);
}
