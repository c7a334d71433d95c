// Stand-in for Mojang's BufferBuilder: it counts the vertices it is given; what is drawn adds up in DRAWN,
// by buffer name, so a frame can report what it drew.
package com.mojang.blaze3d.vertex;

import java.util.Map;
import java.util.TreeMap;

public class BufferBuilder implements VertexConsumer {
    /** Vertices drawn so far, by render type or vertex format; the host clears it. */
    public static final Map<String, Integer> DRAWN = new TreeMap<>();
    private String name;
    private int pending;

    public BufferBuilder(String name) {
        this.name = name;
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        name = format.name();
        pending = 0;
    }

    public RenderedBuffer m_231175_() {
        RenderedBuffer done = new RenderedBuffer(name, pending);
        pending = 0;
        return done;
    }

    /** Counts the pending vertices as drawn. */
    public void draw() {
        m_231175_().draw();
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { pending++; }
    @Override public void m_7404_(int r, int g, int b, int a) {}
    @Override public void m_141991_() {}

    public record RenderedBuffer(String name, int vertices) {
        void draw() {
            if (vertices > 0) DRAWN.merge(name, vertices, Integer::sum);
        }
    }
}
