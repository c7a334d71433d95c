// Stand-in for Minecraft's AABB (1.20.1, SRG names): an axis-aligned box.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/**
 * Corners are taken as given here; Minecraft's constructor swaps each min and max into order.
 */
public class AABB {
    public final double f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_;

    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        f_82288_ = minX;
        f_82289_ = minY;
        f_82290_ = minZ;
        f_82291_ = maxX;
        f_82292_ = maxY;
        f_82293_ = maxZ;
    }

    public AABB m_82338_(BlockPos p) {
        return new AABB(f_82288_ + p.getX(), f_82289_ + p.getY(), f_82290_ + p.getZ(),
                f_82291_ + p.getX(), f_82292_ + p.getY(), f_82293_ + p.getZ());
    }

    public boolean m_82390_(Vec3 v) {
        return v.f_82479_ >= f_82288_ && v.f_82479_ < f_82291_ && v.f_82480_ >= f_82289_ && v.f_82480_ < f_82292_
                && v.f_82481_ >= f_82290_ && v.f_82481_ < f_82293_;
    }
}
