package com.sollelio.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;

/**
 * Optional integration with TACZ VR Compat, accessed by reflection.
 */
public final class TaczVRCompat {

    private static Boolean loaded;
    private static boolean failed;

    // TaczVRConfig.CLIENT.buttonReload
    private static ForgeConfigSpec.BooleanValue buttonReload;
    // VrGunController.lastPose() -> GunPoseSolver.Pose, the pose the gun is actually held in.
    private static Method lastPose;
    private static Field twoHanded;

    private TaczVRCompat() {}

    public static boolean loaded() {
        if (loaded == null) {
            loaded = ModList.get().isLoaded("taczvr");
            if (loaded) init();
        }
        return loaded && !failed;
    }

    private static void init() {
        try {
            Class<?> config = Class.forName("com.taczvr.TaczVRConfig");
            Object client = config.getField("CLIENT").get(null);
            buttonReload = (ForgeConfigSpec.BooleanValue) client.getClass().getField("buttonReload").get(client);

            lastPose = Class.forName("com.taczvr.client.VrGunController").getMethod("lastPose");
            twoHanded = Class.forName("com.taczvr.client.GunPoseSolver$Pose").getField("twoHanded");
        } catch (Throwable t) {
            failed = true;
            LogUtils.getLogger().warn("VR Mag Reload: TACZ VR Compat found but not understood; ignoring it", t);
        }
    }

    /**
     * Whether TACZ VR Compat's buttonReload option is on; false if the mod is absent or unreadable.
     */
    public static boolean useIsReload() {
        if (!loaded()) return false;
        try {
            return buttonReload.get();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Whether TACZ VR Compat's last gun pose is two-handed; false if there is no pose or the mod is
     * absent or unreadable.
     */
    public static boolean twoHanded() {
        if (!loaded()) return false;
        try {
            Object pose = lastPose.invoke(null);
            return pose != null && twoHanded.getBoolean(pose);
        } catch (Throwable t) {
            return false;
        }
    }
}
