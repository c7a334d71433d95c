// Stand-in for Vivecraft's VRBodyPartData: one tracker's world position and rotation.
package org.vivecraft.api.data;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionfc;

public record VRBodyPartData(Vec3 getPos, Quaternionfc getRotation) {
}
