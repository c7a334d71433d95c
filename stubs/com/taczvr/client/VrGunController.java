// Stand-in for TaCZ VR Compat's VrGunController: the pose the gun was last held in (null before any).
package com.taczvr.client;

import javax.annotation.Nullable;

public final class VrGunController {
    @Nullable
    public static GunPoseSolver.Pose last;

    private VrGunController() {}

    @Nullable
    public static GunPoseSolver.Pose lastPose() { return last; }
}
