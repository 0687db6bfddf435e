// Stand-in for Forge 47 (not shipped): marks events posted on a mod's own bus.
package net.minecraftforge.fml.event;

public interface IModBusEvent {}
