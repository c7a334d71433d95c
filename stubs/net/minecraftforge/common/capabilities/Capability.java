// Stand-in for Forge's Capability: a kind of attached behaviour.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
}
