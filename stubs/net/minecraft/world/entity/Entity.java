// Stand-in for Minecraft's Entity (SRG names) with Forge's capability lookup: a position, set by the host, in a
// level.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    private final Level level;
    private final RandomSource random = new RandomSource();
    private Vec3 position = Vec3.f_82478_;

    public Entity(Level level) {
        this.level = level;
    }

    public Vec3 m_20182_() { return position; }
    /** setPos */
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Level m_9236_() { return level; }
    public RandomSource m_217043_() { return random; }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        return LazyOptional.empty();
    }
}
