// Stand-in for Minecraft's Level: a flat world, full cubes below the floor height and air above;
// it prints the sounds played and keeps the items thrown on the ground.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements BlockGetter {
    public final List<ItemStack> itemsOnGround = new ArrayList<>();
    /** Blocks whose top is at or below this height are solid. */
    public int floor = Integer.MIN_VALUE;

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return pos.getY() < floor ? BlockState.SOLID : BlockState.AIR;
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        System.out.printf(Locale.ROOT, "[sound] %s at (%.2f, %.2f, %.2f)%n", sound.m_11660_(), x, y, z);
    }
}
