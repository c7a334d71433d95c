// Stand-in for Vivecraft's VRClientAPI: the headset's state and tracker poses as the host sets them,
// printed haptic pulses, the client registration handlers and the off-hand interact press.
package org.vivecraft.api.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import org.vivecraft.api.data.VRBodyPart;
import org.vivecraft.api.data.VRBodyPartData;
import org.vivecraft.api.data.VRPose;

public class VRClientAPI {
    private static final VRClientAPI INSTANCE = new VRClientAPI();
    public boolean vrActive;
    public boolean seated;
    public boolean leftHanded;
    public float worldScale = 1f;
    public final VRPose pose = new VRPose();
    private final List<Consumer<ClientRegistrationEvent>> handlers = new ArrayList<>();
    public final List<InteractModule> modules = new ArrayList<>();

    public static VRClientAPI instance() { return INSTANCE; }

    public boolean isVRActive() { return vrActive; }
    public boolean isSeated() { return seated; }
    public boolean isLeftHanded() { return leftHanded; }
    public VRPose getPreTickWorldPose() { return pose; }
    public VRPose getWorldRenderPose() { return pose; }
    public float getWorldScale() { return worldScale; }

    public void triggerHapticPulse(VRBodyPart part, float seconds, float frequency, float amplitude, float delay) {
        System.out.printf(Locale.ROOT, "[haptic] %s %.2fs amplitude %.2f%n", part, seconds, amplitude);
    }

    public void addClientRegistrationHandler(Consumer<ClientRegistrationEvent> handler) { handlers.add(handler); }

    /** Runs the registration handlers, as Vivecraft does once at start. */
    public void runRegistrationHandlers() {
        ClientRegistrationEvent event = new ClientRegistrationEvent();
        handlers.forEach(h -> h.accept(event));
        modules.addAll(event.modules);
        modules.sort(Comparator.comparingInt(InteractModule::getPriority).reversed());
    }

    /** A hand's interact press: the first active module takes it; false when none did. */
    public boolean interact(LocalPlayer player, InteractionHand hand) {
        VRBodyPartData data = pose.getBodyPartData(VRBodyPart.fromInteractionHand(hand));
        for (InteractModule m : modules) {
            if (data != null && m.isActive(player, hand, data.getPos())) return m.onPress(player, hand);
        }
        return false;
    }
}
