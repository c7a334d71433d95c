// Stand-in for Minecraft's Resource: a file of a resource pack.
package net.minecraft.server.packs.resources;

public final class Resource {
}
