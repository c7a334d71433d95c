// Stand-in for Vivecraft's VRPose: the trackers' poses, as the host sets them (an untracked part is null).
package org.vivecraft.api.data;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

public class VRPose {
    private final Map<VRBodyPart, VRBodyPartData> parts = new EnumMap<>(VRBodyPart.class);

    @Nullable
    public VRBodyPartData getBodyPartData(VRBodyPart part) { return parts.get(part); }
    public void set(VRBodyPart part, VRBodyPartData data) { parts.put(part, data); }
}
