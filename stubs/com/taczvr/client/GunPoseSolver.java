// Stand-in for TaCZ VR Compat's GunPoseSolver, target of TaczVRGunPoseSolverMixin: the off hand is free to
// support the gun when it holds nothing.
package com.taczvr.client;

import net.minecraft.world.entity.player.Player;

public final class GunPoseSolver {
    private GunPoseSolver() {}

    public static boolean offHandFree(Player player) {
        return player.m_21206_().m_41619_();
    }

    /** How the gun is held. */
    public static final class Pose {
        public final boolean twoHanded;

        public Pose(boolean twoHanded) {
            this.twoHanded = twoHanded;
        }
    }
}
