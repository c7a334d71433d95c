// Stand-in for TaCZ's BedrockPart: a named bone with a pivot (model units, 1/16 block), rotation, offset,
// children and cubes; it places itself on a pose stack and emits its cubes' vertices.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.joml.Quaternionf;

public class BedrockPart {
    @Nullable
    public final String name;
    public boolean visible = true;
    /** The pivot, relative to the parent's, in model units. */
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float offsetX, offsetY, offsetZ;
    public final List<BedrockPart> children = new ArrayList<>();
    /** Cubes as min x, y, z and max x, y, z, relative to the pivot, in model units. */
    public final List<float[]> cubes = new ArrayList<>();
    @Nullable
    private BedrockPart parent;

    public BedrockPart(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public BedrockPart getParent() { return parent; }

    public void addChild(BedrockPart child) {
        child.parent = this;
        children.add(child);
    }

    public void translateAndRotateAndScale(PoseStack ps) {
        ps.m_85837_(offsetX, offsetY, offsetZ);
        ps.m_85837_(x / 16f, y / 16f, z / 16f);
        if (xRot != 0 || yRot != 0 || zRot != 0) ps.m_252781_(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public void compile(PoseStack.Pose pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        int[][] faces = {{0, 2, 6, 4}, {1, 5, 7, 3}, {0, 1, 3, 2}, {4, 6, 7, 5}, {2, 3, 7, 6}, {0, 4, 5, 1}};
        float[][] normals = {{-1, 0, 0}, {1, 0, 0}, {0, 0, -1}, {0, 0, 1}, {0, 1, 0}, {0, -1, 0}};
        for (float[] c : cubes) {
            for (int f = 0; f < 6; f++) {
                for (int corner : faces[f]) {
                    vc.m_252986_(pose.m_252922_(), c[(corner & 4) == 0 ? 0 : 3] / 16f, c[(corner & 2) == 0 ? 1 : 4] / 16f,
                                    c[(corner & 1) == 0 ? 2 : 5] / 16f)
                            .m_85950_(r, g, b, a).m_7421_(0, 0).m_86008_(overlay).m_85969_(light)
                            .m_252939_(pose.m_252943_(), normals[f][0], normals[f][1], normals[f][2]).m_5752_();
                }
            }
        }
    }
}
