/*
 * Recursively draws a model node and the descendants a Filter lets through, applying each child's
 * transform on the pose stack and restoring it afterwards; a hidden child is skipped together with
 * its whole subtree.
 */
package com.sollelio.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.FunctionalBedrockPart;
import com.tacz.guns.client.model.bedrock.BedrockPart;

/** Draws a part and its kept subtree with a visibility filter (hiding one node hides its whole
 * subtree). */
public final class PartRenderer {

    private PartRenderer() {}

    public record Filter(int extendLevel, boolean loaded, boolean all) {

        public static final Filter ALL = new Filter(0, true, true);

        /**
         * Hand nodes and additional_magazine are hidden even with all set; extendLevel picks one
         * magazine variant, loaded shows bullet nodes, and a null name falls to the default case.
         */
        boolean show(BedrockPart part) {
            String name = part.name == null ? "" : part.name;
            return switch (name) {
                case "lefthand", "righthand", "lefthand_pos", "righthand_pos", "additional_magazine" -> false;
                case "mag_standard" -> all || extendLevel == 0;
                case "mag_extended_1" -> all || extendLevel == 1;
                case "mag_extended_2" -> all || extendLevel == 2;
                case "mag_extended_3" -> all || extendLevel == 3;
                case "bullet_in_mag", "bullet_chain", "bullet", "bullets" -> all || loaded;
                default -> all || part instanceof FunctionalBedrockPart || part.visible;
            };
        }
    }

    /** Render a part's geometry plus its kept subtree. Pose-stack balance is preserved. */
    public static void renderChildren(BedrockPart part, PoseStack ps, VertexConsumer vc,
                                      int light, int overlay, Filter filter) {
        // The part itself is drawn without a filter check; only its children are tested.
        part.compile(ps.m_85850_(), vc, light, overlay, 1f, 1f, 1f, 1f);
        for (BedrockPart child : part.children) {
            if (!filter.show(child)) continue;
            // The stack calls around each child keep its transform from reaching the next sibling.
            ps.m_85836_();
            child.translateAndRotateAndScale(ps);
            renderChildren(child, ps, vc, light, overlay, filter);
            ps.m_85849_();
        }
    }
}
