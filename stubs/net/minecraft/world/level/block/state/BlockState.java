// Stand-in for Minecraft's BlockState: air or a full cube.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Only air and a full cube; the shape ignores level and position.
 */
public final class BlockState {
    public static final BlockState AIR = new BlockState(new VoxelShape(List.of()));
    public static final BlockState SOLID = new BlockState(new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1))));
    private final VoxelShape shape;

    private BlockState(VoxelShape shape) {
        this.shape = shape;
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return shape; }
}
