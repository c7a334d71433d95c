// Stand-in for Minecraft's ItemRenderer: an item is drawn as one quad into the buffer source.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Ignores stack, context, overlay, level and seed; draws one unit quad centred on the origin.
 */
public class ItemRenderer {
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack ps,
                          MultiBufferSource buffers, Level level, int seed) {
        VertexConsumer vc = buffers.m_6299_(new RenderType("item"));
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(ps.m_85850_().m_252922_(), i % 2 - 0.5f, i / 2 - 0.5f, 0).m_85969_(light).m_5752_();
        }
    }
}
