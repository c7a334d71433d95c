// Stand-in for Minecraft's Mth (SRG names): clamp, sin and lerp.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
}
