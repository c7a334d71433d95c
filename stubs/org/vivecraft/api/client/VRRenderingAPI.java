// Stand-in for Vivecraft's VRRenderingAPI: the current render pass as the host sets it, and rendering at
// a hand: the pose stack is multiplied by the hand's pose relative to the head.
package org.vivecraft.api.client;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import org.joml.Quaternionf;
import org.vivecraft.api.client.data.RenderPass;
import org.vivecraft.api.data.VRBodyPart;
import org.vivecraft.api.data.VRBodyPartData;
import org.vivecraft.api.data.VRPose;

public class VRRenderingAPI {
    private static final VRRenderingAPI INSTANCE = new VRRenderingAPI();
    @Nullable
    public RenderPass renderPass;

    public static VRRenderingAPI instance() { return INSTANCE; }

    @Nullable
    public RenderPass getCurrentRenderPass() { return renderPass; }

    public void setupRenderingAtHand(InteractionHand hand, PoseStack ps) {
        VRPose pose = VRClientAPI.instance().getWorldRenderPose();
        VRBodyPartData head = pose.getBodyPartData(VRBodyPart.HEAD);
        VRBodyPartData at = pose.getBodyPartData(VRBodyPart.fromInteractionHand(hand));
        if (head == null || at == null) throw new IllegalStateException("no tracked head or " + hand);
        float s = VRClientAPI.instance().getWorldScale();
        ps.m_85837_(at.getPos().f_82479_ - head.getPos().f_82479_, at.getPos().f_82480_ - head.getPos().f_82480_,
                at.getPos().f_82481_ - head.getPos().f_82481_);
        ps.m_252781_(new Quaternionf(at.getRotation()));
        ps.m_85841_(s, s, s);
    }
}
