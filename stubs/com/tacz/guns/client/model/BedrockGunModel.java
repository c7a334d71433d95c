// Stand-in for TaCZ's BedrockGunModel: a tree of parts built from the gun pack's bones; render draws the
// visible parts (a hidden part hides its subtree) and records where the centre of each drawn part's cubes
// landed (its origin when it has no cubes).
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class BedrockGunModel {
    private final BedrockPart root = new BedrockPart(null);
    private final Map<String, BedrockPart> nodes = new HashMap<>();
    /** The parts drawn by the last render, with the centre of their cubes in the pose stack's space. */
    public final Map<String, Vector3f> drawn = new LinkedHashMap<>();

    public BedrockGunModel(List<Bone> bones) {
        Map<String, float[]> pivots = new HashMap<>();
        for (Bone bone : bones) {
            BedrockPart part = new BedrockPart(bone.name);
            float[] parentPivot = bone.parent == null ? new float[3] : pivots.get(bone.parent);
            part.x = bone.pivot[0] - parentPivot[0];
            part.y = bone.pivot[1] - parentPivot[1];
            part.z = bone.pivot[2] - parentPivot[2];
            if (bone.rotation != null) {
                part.xRot = (float) Math.toRadians(bone.rotation[0]);
                part.yRot = (float) Math.toRadians(bone.rotation[1]);
                part.zRot = (float) Math.toRadians(bone.rotation[2]);
            }
            for (Cube c : bone.cubes) {
                part.cubes.add(new float[]{c.origin[0] - bone.pivot[0], c.origin[1] - bone.pivot[1], c.origin[2] - bone.pivot[2],
                        c.origin[0] + c.size[0] - bone.pivot[0], c.origin[1] + c.size[1] - bone.pivot[1],
                        c.origin[2] + c.size[2] - bone.pivot[2]});
            }
            (bone.parent == null ? root : nodes.get(bone.parent)).addChild(part);
            nodes.put(bone.name, part);
            pivots.put(bone.name, bone.pivot);
        }
    }

    @Nullable
    public BedrockPart getNode(String name) { return nodes.get(name); }

    public void render(PoseStack ps, ItemStack stack, ItemDisplayContext context, RenderType type, int light, int overlay) {
        drawn.clear();
        VertexConsumer vc = Minecraft.m_91087_().m_91269_().m_110104_().m_6299_(type);
        for (BedrockPart part : root.children) draw(part, ps, vc, light, overlay);
    }

    private void draw(BedrockPart part, PoseStack ps, VertexConsumer vc, int light, int overlay) {
        if (!part.visible) return;
        ps.m_85836_();
        part.translateAndRotateAndScale(ps);
        part.compile(ps.m_85850_(), vc, light, overlay, 1f, 1f, 1f, 1f);
        Vector3f min = new Vector3f(Float.MAX_VALUE), max = new Vector3f(-Float.MAX_VALUE), centre = new Vector3f();
        for (float[] c : part.cubes) {
            min.min(new Vector3f(c[0], c[1], c[2]));
            max.max(new Vector3f(c[3], c[4], c[5]));
        }
        if (!part.cubes.isEmpty()) min.add(max, centre).div(32f);
        drawn.put(part.name, ps.m_85850_().m_252922_().transformPosition(centre));
        for (BedrockPart child : part.children) draw(child, ps, vc, light, overlay);
        ps.m_85849_();
    }

    /** A bone of the gun pack: pivot and rotation (degrees) and cubes, in model units. */
    public static final class Bone {
        String name;
        @Nullable
        String parent;
        float[] pivot = new float[3];
        @Nullable
        float[] rotation;
        List<Cube> cubes = List.of();
    }

    /** A cube of a bone: its lowest corner and its size. */
    public static final class Cube {
        float[] origin;
        float[] size;
    }
}
