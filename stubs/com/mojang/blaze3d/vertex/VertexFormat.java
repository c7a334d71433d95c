// Stand-in for Mojang's VertexFormat: a named format and the primitive modes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    public enum Mode { TRIANGLES }
}
