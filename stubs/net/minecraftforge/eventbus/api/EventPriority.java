// Stand-in for Forge's EventPriority, highest first.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGH, NORMAL }
