// Stand-in for Minecraft's ShaderInstance: a shader.
package net.minecraft.client.renderer;

public final class ShaderInstance {
}
