// Stand-in for Minecraft's MultiBufferSource: one counting buffer per render type, drawn at endBatch.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

/**
 * One buffer per render type, kept for good; endBatch draws all and removes none.
 */
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new HashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new BufferBuilder(t.name()));
        }

        public void m_109911_() {
            buffers.values().forEach(BufferBuilder::draw);
        }
    }
}
