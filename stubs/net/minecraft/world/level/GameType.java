// Stand-in for Minecraft's GameType: the game modes the host can set.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, SPECTATOR }
