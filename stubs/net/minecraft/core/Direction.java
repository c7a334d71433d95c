// Stand-in for Minecraft's Direction: only named as the side of a capability lookup.
package net.minecraft.core;

public enum Direction { }
