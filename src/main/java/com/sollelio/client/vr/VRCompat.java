package com.sollelio.client.vr;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.fml.ModList;

/**
 * Crash-safe VR access. Vivecraft classes are only touched after checking that Vivecraft is in
 * the mod list; any API failure disables VR rather than throwing.
 */
public final class VRCompat {

    private static Boolean available;

    private VRCompat() {}

    private static boolean available() {
        if (available == null) available = ModList.get().isLoaded("vivecraft");
        return available;
    }

    private static void disable(Throwable t) {
        available = Boolean.FALSE;
        LogUtils.getLogger().warn("VR Mag Reload: Vivecraft API not usable, VR reloading is off", t);
    }

    /** True only in VR, on the local client. */
    public static boolean isLocalVR() {
        if (!available()) return false;
        try {
            return VivecraftBridge.isLocalVR();
        } catch (Throwable t) {
            disable(t);
            return false;
        }
    }

    /** Seated tracking mode. */
    public static boolean isSeated() {
        if (!isLocalVR()) return false;
        try {
            return VivecraftBridge.isSeated();
        } catch (Throwable t) {
            disable(t);
            return false;
        }
    }

    public static boolean isLeftHanded() {
        if (!isLocalVR()) return false;
        try {
            return VivecraftBridge.isLeftHanded();
        } catch (Throwable t) {
            disable(t);
            return false;
        }
    }

    /** Pre-tick VR tracker pose of a hand; null outside VR. */
    public static HandPose tickHand(InteractionHand hand) {
        if (!isLocalVR()) return null;
        try {
            return VivecraftBridge.tick(VivecraftBridge.part(hand));
        } catch (Throwable t) {
            disable(t);
            return null;
        }
    }

    /** Render-time hand pose; null outside VR. */
    public static HandPose renderHand(InteractionHand hand) {
        if (!isLocalVR()) return null;
        try {
            return VivecraftBridge.render(VivecraftBridge.part(hand));
        } catch (Throwable t) {
            disable(t);
            return null;
        }
    }

    public static HandPose tickHead() {
        if (!isLocalVR()) return null;
        try {
            return VivecraftBridge.tick(VivecraftBridge.head());
        } catch (Throwable t) {
            disable(t);
            return null;
        }
    }

    public static HandPose renderHead() {
        if (!isLocalVR()) return null;
        try {
            return VivecraftBridge.render(VivecraftBridge.head());
        } catch (Throwable t) {
            disable(t);
            return null;
        }
    }

    public static HandPose tickWaist() {
        if (!isLocalVR()) return null;
        try {
            return VivecraftBridge.tick(VivecraftBridge.waist());
        } catch (Throwable t) {
            disable(t);
            return null;
        }
    }

    public static HandPose renderWaist() {
        if (!isLocalVR()) return null;
        try {
            return VivecraftBridge.render(VivecraftBridge.waist());
        } catch (Throwable t) {
            disable(t);
            return null;
        }
    }

    /** amplitude 0..1 (clamped), seconds duration; only for the local VR player. */
    public static void haptic(InteractionHand hand, float seconds, float amplitude) {
        if (amplitude <= 0 || !isLocalVR()) return;
        try {
            VivecraftBridge.haptic(hand, seconds, Math.min(1f, amplitude));
        } catch (Throwable t) {
            disable(t);
        }
    }

    /** True on the LEFT/RIGHT/CENTER render passes. */
    public static boolean isEyePass() {
        if (!isLocalVR()) return false;
        try {
            return VivecraftBridge.isEyePass();
        } catch (Throwable t) {
            disable(t);
            return false;
        }
    }

    /** Current render pass ordinal (-1 when unknown or outside VR). */
    public static int passId() {
        if (!isLocalVR()) return -1;
        try {
            return VivecraftBridge.passId();
        } catch (Throwable t) {
            disable(t);
            return -1;
        }
    }

    /** Sets up the pose stack for rendering at a controller; false outside VR or on failure. */
    public static boolean setupRenderingAtHand(InteractionHand hand, PoseStack ps) {
        if (!isLocalVR()) return false;
        try {
            VivecraftBridge.setupRenderingAtHand(hand, ps);
            return true;
        } catch (Throwable t) {
            disable(t);
            return false;
        }
    }

    /** Registers the off-hand grab interact module with Vivecraft; skipped without Vivecraft. */
    public static void registerInteractModule() {
        if (!available()) return;
        try {
            VivecraftBridge.registerInteractModule();
        } catch (Throwable t) {
            LogUtils.getLogger().warn("VR Mag Reload: couldn't register the off-hand grab with "
                    + "Vivecraft; use the reload button or the Grab key instead", t);
        }
    }
}
