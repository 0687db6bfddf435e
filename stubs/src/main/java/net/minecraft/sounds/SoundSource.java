// Stand-in for Minecraft 1.20.1 (not shipped): sound categories.
package net.minecraft.sounds;

/**
 * Only PLAYERS exists here; the game's enum also has categories such as MASTER and MUSIC.
 */
public enum SoundSource { PLAYERS }
