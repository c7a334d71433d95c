// Stand-in for Forge's Capability: a named kind of attached behaviour.
package net.minecraftforge.common.capabilities;

public record Capability<T>(String name) {
}
