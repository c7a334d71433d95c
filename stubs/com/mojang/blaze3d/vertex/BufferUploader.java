// Stand-in for Mojang's BufferUploader: drawing a buffer counts its vertices.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        buffer.draw();
    }
}
