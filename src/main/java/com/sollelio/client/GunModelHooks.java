package com.sollelio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.sollelio.client.model.ModelParts;
import com.sollelio.client.vr.VRCompat;
import com.sollelio.config.SolleLioConfig;
import com.sollelio.gun.GunProfile;
import com.sollelio.gun.ReloadStyle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Model-level render effects, applied from the gun model's render override. */
public final class GunModelHooks {

    /** The view matrix cached by {@link #captureView}, used to rebuild the hand frame
     *  during capture. */
    @Nullable private static Matrix4f viewBase;
    /**
     * Capture only runs when the current pass id equals this, so nothing is captured before
     * captureView has run.
     */
    private static int viewPass = -2;
    private static int frame;
    /** Reverses everything the current gun model's render override moved, so the mod
     *  never leaks a change into the next model, the next part or the next frame. */
    private static final List<Runnable> UNDO = new ArrayList<>();

    private GunModelHooks() {}

    /** Caches the current view matrix and the render pass it belongs to. */
    static void captureView(PoseStack viewBase) {
        GunModelHooks.viewBase = new Matrix4f(viewBase.m_85850_().m_252922_());
        viewPass = VRCompat.passId();
    }

    /** Apply this frame's visuals. Called from the gun model's render override before it
     *  draws, with the model's parts at their animated rotation, so the nudges compose on top. */
    public static void before(BedrockGunModel model, PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext) {
        // Undo whatever the previous model render left moved.
        restore();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        // This is an identity check: only the exact stack instance in the main hand counts as the
        // one being reloaded.
        boolean own = stack == player.m_21205_() && ReloadController.isActive();
        boolean open = GunProfile.isOpen(stack);
        if (!own && !open) return;
        GunProfile gun = own ? ReloadController.profile()
            : GunProfile.of(stack);
        if (gun == null || gun.style() == ReloadStyle.NONE) return;

        ModelParts parts = ModelParts.of(model, gun);
        // Capture only for the gun being reloaded, in first-person or third-person hand views.
        if (own && (displayContext.m_269069_() || displayContext == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
            || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND)) {
            capture(model, poseStack, gun);
        }

        // During our own reload the controller decides; for any other open gun a
        // magazine-fed one is shown without its mag.
        boolean hideMag = own ? ReloadController.magHidden()
            : gun.style() == ReloadStyle.MAGAZINE;
        if (hideMag && parts.mag != null) {
            BedrockPart mag = parts.mag;
            boolean was = mag.visible; mag.visible = false;
            // The prior visibility is recorded, not true, so a part that was already hidden stays
            // hidden.
            UNDO.add(() -> mag.visible = was);
        }

        GunGeometry captured = GunGeometry.captured(gun.gunId());
        // Rack: nudge rearward along the gun's back axis, expressed in the rack's parent frame.
        float racked = own ? ReloadController.rackVisualMeters() : 0f;
        if (racked > 0 && !testNoRackVisual && parts.rack != null && captured != null && captured.rackParent != null) {
            nudge(parts.rack, GunGeometry.inFrame(captured.rackParent, GunGeometry.backAxis(gun), racked));
        }
        // Port: open the action. A revolver's cylinder slides out to the left; a break-action
        // gun hinges its barrel.
        float opened = own ? ReloadController.openVisual()
            : gun.style().opensAction() ? 1f : 0f;
        if (opened > 0 && parts.port != null) {
            BedrockPart p = parts.port;
            if (gun.style() == ReloadStyle.REVOLVER && captured != null && captured.portParent != null) {
                // Up to 0.03 to the left (-x) at full open, e.g. opened 0.5 slides it 0.015.
                nudge(p, GunGeometry.inFrame(captured.portParent, new Vec3(-1, 0, 0), opened * 0.03f));
            } else if (gun.style() == ReloadStyle.BREAK_ACTION) {
                float was = p.xRot;
                // 0.55 rad at full open. The captured hinge sign makes the barrel drop rather than
                // rise.
                p.xRot += opened * 0.55f * (captured != null ? captured.breakSign : 1f);
                UNDO.add(() -> p.xRot = was);
            }
        }
    }

    private static void nudge(BedrockPart part, Vector3f by) {
        float x = part.offsetX, y = part.offsetY, z = part.offsetZ;
        part.offsetX += by.x; part.offsetY += by.y; part.offsetZ += by.z;
        // The original offsets are captured before the change, so restore puts back exactly what
        // the animation set.
        UNDO.add(() -> { part.offsetX = x; part.offsetY = y; part.offsetZ = z; });
    }

    public static void after() {
        restore();
    }

    private static void restore() {
        // Undos run in reverse order, so several edits to the same part end at its earliest value.
        for (int i = UNDO.size() - 1; i >= 0; i--) UNDO.get(i).run();
        UNDO.clear();
    }

    // ---- capture: recover the gun's frame relative to the hand ------------------------

    /** Test switch: skip the rack nudge. */
    static boolean testNoRackVisual;

    private static void capture(BedrockGunModel model, PoseStack modelStack, GunProfile gun) {
        if (!SolleLioConfig.CLIENT.autoDetectGunParts.get()) return;
        // No single hand frame exists for a two-handed hold, so capture is skipped.
        if (viewBase == null || TaczVRCompat.twoHanded()) return;
        // Only on an eye pass, and only for the pass the view matrix was cached for.
        if (!VRCompat.isEyePass() || VRCompat.passId() != viewPass) return;
        // Once a gun has geometry, refresh it every eighth frame.
        if (frame++ % 8 != 0 && GunGeometry.captured(gun.gunId()) != null) return;
        PoseStack viewStack = new PoseStack();
        viewStack.m_85850_().m_252922_().set(viewBase);
        if (!VRCompat.setupRenderingAtHand(InteractionHand.MAIN_HAND, viewStack)) return;
        Matrix4f handToView = viewStack.m_85850_().m_252922_();
        // A singular hand matrix cannot be inverted, so the frame is skipped.
        if (Math.abs(handToView.determinant()) < 1e-12) return; // not invertible
        // inverse(hand-to-view) times model-to-view gives model-to-hand, which is the gun's hand
        // frame.
        Matrix4f gunFromModel = new Matrix4f(handToView).invert().mul(modelStack.m_85850_().m_252922_());
        GunGeometry.capture(gun, model, gunFromModel);
    }
}
