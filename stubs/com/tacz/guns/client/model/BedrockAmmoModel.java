// Stand-in for TaCZ's BedrockAmmoModel: a round, drawn as one small cube.
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

public class BedrockAmmoModel {
    private final BedrockPart round = new BedrockPart("round");

    public BedrockAmmoModel() {
        // Every round is this one fixed cube here; TaCZ builds the model from the pack's geometry.
        round.cubes.add(new float[]{-0.5f, 0, -0.5f, 0.5f, 3, 0.5f});
    }

    public void render(PoseStack ps, ItemDisplayContext context, RenderType type, int light, int overlay) {
        round.compile(ps.m_85850_(), Minecraft.m_91087_().m_91269_().m_110104_().m_6299_(type), light, overlay, 1f, 1f, 1f, 1f);
    }
}
