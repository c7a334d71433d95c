/*
 * Wraps Vivecraft's client and rendering API singletons as static helpers. They cover VR state
 * queries, body-part poses converted into HandPose objects carrying the current world scale,
 * haptic pulses, render-pass checks and hand-anchored rendering. An interact module is also
 * registered that routes off-hand presses to ReloadController. Each helper looks up
 * VRClientAPI.instance() or VRRenderingAPI.instance() at call time, and no state is kept here.
 */
package com.sollelio.client.vr;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sollelio.client.ReloadController;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import org.vivecraft.api.client.InteractModule;
import org.vivecraft.api.client.VRClientAPI;
import org.vivecraft.api.client.VRRenderingAPI;
import org.vivecraft.api.client.data.RenderPass;
import org.vivecraft.api.data.VRBodyPart;
import org.vivecraft.api.data.VRBodyPartData;
import org.vivecraft.api.data.VRPose;

/** All org.vivecraft imports live here. Only used when the Vivecraft mod is present
 * (VRCompat checks the mod list first). */
final class VivecraftBridge {

    private VivecraftBridge() {}

    static boolean isLocalVR() {
        return VRClientAPI.instance().isVRActive();
    }

    static boolean isSeated() {
        return VRClientAPI.instance().isSeated();
    }

    static boolean isLeftHanded() {
        return VRClientAPI.instance().isLeftHanded();
    }

    /**
     * Uses the pose sampled before the tick, for game logic; render() below uses the pose for the
     * frame being drawn, so the two can differ within one frame.
     */
    static HandPose tick(VRBodyPart part) {
        return pose(VRClientAPI.instance().getPreTickWorldPose(), part);
    }

    static HandPose render(VRBodyPart part) {
        return pose(VRClientAPI.instance().getWorldRenderPose(), part);
    }

    static VRBodyPart part(InteractionHand hand) {
        return VRBodyPart.fromInteractionHand(hand);
    }

    static VRBodyPart head() {
        return VRBodyPart.HEAD;
    }

    static VRBodyPart waist() {
        return VRBodyPart.WAIST;
    }

    /**
     * Returns null when no pose is available or the pose has no data for the requested part, so
     * callers of tick() and render() must handle null. World scale is read fresh on each call.
     */
    private static HandPose pose(VRPose vrPose, VRBodyPart part) {
        if (vrPose == null) return null;
        VRBodyPartData data = vrPose.getBodyPartData(part);
        if (data == null) return null;
        return new HandPose(data.getPos(), data.getRotation(), VRClientAPI.instance().getWorldScale());
    }

    /**
     * Only duration and amplitude come from the caller; the other pulse arguments are fixed.
     */
    static void haptic(InteractionHand hand, float seconds, float amplitude) {
        VRClientAPI.instance().triggerHapticPulse(VRBodyPart.fromInteractionHand(hand),
                seconds, 160f, amplitude, 0f);
    }

    /**
     * True only for the left, right and center eye passes; any other pass, or null, gives false.
     */
    static boolean isEyePass() {
        var pass = VRRenderingAPI.instance().getCurrentRenderPass();
        return pass == RenderPass.LEFT || pass == RenderPass.RIGHT || pass == RenderPass.CENTER;
    }

    /**
     * Gives -1 when there is no current pass, otherwise the enum ordinal, so any stored ids depend
     * on RenderPass's declaration order.
     */
    static int passId() {
        var pass = VRRenderingAPI.instance().getCurrentRenderPass();
        return pass == null ? -1 : pass.ordinal();
    }

    static void setupRenderingAtHand(InteractionHand hand, PoseStack ps) {
        VRRenderingAPI.instance().setupRenderingAtHand(hand, ps);
    }

    /**
     * The module is added only when Vivecraft fires its client registration event, not at the
     * moment this method runs.
     */
    static void registerInteractModule() {
        VRClientAPI.instance().addClientRegistrationHandler(event -> event.registerInteractModules(
                new InteractModule[]{new MagInteractModule()}));
    }

    /** Off-hand grab through Vivecraft's interact framework; active only when the reload
     * controller wants the off-hand press, and never swings the arm. */
    private static final class MagInteractModule implements InteractModule {

        private static final ResourceLocation ID = new ResourceLocation("vrmagreload", "hands_on_reload");

        public int getPriority() {
            return 100;
        }

        public ResourceLocation getId() {
            return ID;
        }

        public boolean isActive(LocalPlayer player, InteractionHand hand, Vec3 handPos) {
            // Restricting to the off hand keeps the main hand's normal interactions untouched even
            // while a reload is pending.
            return hand == InteractionHand.OFF_HAND && ReloadController.wantsOffHandInteract();
        }

        public boolean onPress(LocalPlayer player, InteractionHand hand) {
            // The boolean from ReloadController is handed straight back to Vivecraft as the press
            // result.
            return ReloadController.onOffHandGrab();
        }

        public boolean swingsArm() {
            return false;
        }
    }
}
