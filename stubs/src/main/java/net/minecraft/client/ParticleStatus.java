// Stand-in for Minecraft 1.20.1 (not shipped): the particle amount option.
package net.minecraft.client;

public enum ParticleStatus { ALL, DECREASED, MINIMAL }
