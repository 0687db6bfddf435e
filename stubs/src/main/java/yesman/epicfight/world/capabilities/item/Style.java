// Stand-in for Epic Fight 20.x (not shipped): a weapon holding style (extendable by mods).
package yesman.epicfight.world.capabilities.item;

public interface Style {
	boolean canUseOffhand();

	int universalOrdinal();
}
