// Stand-in for Minecraft's LevelRenderer: no lighting here, every position is fully lit.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class LevelRenderer {
    private LevelRenderer() {}

    public static int m_109541_(BlockGetter level, BlockPos pos) { return 15 << 20 | 15 << 4; }
}
