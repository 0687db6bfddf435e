// Stand-in for Forge 47 (not shipped): logical side of a tick.
package net.minecraftforge.fml;

public enum LogicalSide { CLIENT, SERVER }
