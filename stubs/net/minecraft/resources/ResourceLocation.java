// Stand-in for Minecraft's ResourceLocation: a namespace:path id with vanilla's character rules.
package net.minecraft.resources;

import javax.annotation.Nullable;

public record ResourceLocation(String m_135827_, String m_135815_) {
    public ResourceLocation {
        if (!m_135827_.matches("[a-z0-9_.-]+") || !m_135815_.matches("[a-z0-9_./-]+")) {
            // This stub throws IllegalArgumentException, where Minecraft throws its own
            // ResourceLocationException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + m_135827_ + ":" + m_135815_);
        }
    }

    @Nullable
    public static ResourceLocation m_135820_(String id) {
        int cut = id.indexOf(':');
        try {
            return cut < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, cut), id.substring(cut + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() { return m_135827_ + ":" + m_135815_; }
}
