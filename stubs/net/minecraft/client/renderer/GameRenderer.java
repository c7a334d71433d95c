// Stand-in for Minecraft's GameRenderer: the position-colour shader.
package net.minecraft.client.renderer;

public final class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();

    private GameRenderer() {}

    public static ShaderInstance m_172811_() { return POSITION_COLOR; }
}
