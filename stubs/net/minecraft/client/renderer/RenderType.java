// Stand-in for Minecraft's RenderType: an entity render type named by its texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name) {
    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity " + texture);
    }
}
