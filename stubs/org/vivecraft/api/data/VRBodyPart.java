// Stand-in for Vivecraft's VRBodyPart: the tracked parts.
package org.vivecraft.api.data;

import net.minecraft.world.InteractionHand;

public enum VRBodyPart {
    MAIN_HAND, OFF_HAND, HEAD, WAIST;

    public static VRBodyPart fromInteractionHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? MAIN_HAND : OFF_HAND;
    }
}
