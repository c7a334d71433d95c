/*
 * Finds the nodes of a gun model that a reload touches (magazine, rack, loading port, muzzle
 * flash) by trying priority lists of names chosen from the gun profile, and caches one result per
 * model. It also applies a node's transforms root-first, and measures a node subtree by rendering
 * it into a sink that only records vertex extents.
 */
package com.sollelio.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.sollelio.gun.GunProfile;
import com.sollelio.gun.ReloadStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import org.joml.Vector3f;

/** Resolves a gun's mag/rack/port/muzzle parts from its profile, cached per model + style. */
public final class ModelParts {

    /**
     * Priority lists for find: earlier names win.
     */
    private static final String[] MAG = {"magazine", "magzine", "mag", "mag_and_bullet", "magzine_and_bullet", "clip"};
    private static final String[] RACK_PISTOL = {"slide", "slide_base", "charging_handle", "bolt"};
    private static final String[] RACK_PUMP = {"pump", "forend", "slide2", "handguard", "slide"};
    private static final String[] RACK_RIFLE = {"charging_handle", "charge_handle", "pull_handle", "bolt_handle",
            "bolt_group", "bolt", "m4a1_bolt", "slide", "handle"};
    private static final String[] PORT_REVOLVER = {"cylinder", "cylinder_crane", "drum"};
    private static final String[] PORT_BREAK = {"barrels", "barrel"};
    private static final String[] PORT_SINGLE = {"rocket", "rocket_head", "grenade", "bullet_in_barrel", "bullet"};
    private static final String[] PORT_SHELLS = {"loading_port", "shell_port", "bullet_in_mag"};

    /**
     * Weak keys drop an entry once its model is otherwise unreferenced; each model holds one
     * entry.
     */
    private static final Map<BedrockGunModel, ModelParts> CACHE = new WeakHashMap<>();

    @Nullable public final BedrockPart mag;
    @Nullable public final BedrockPart rack;
    @Nullable public final BedrockPart port;
    @Nullable public final BedrockPart muzzle;
    private int styleKey;

    private ModelParts(BedrockGunModel model, GunProfile g) {
        mag = g.style() == ReloadStyle.MAGAZINE ? find(model, MAG) : null;
        // Pump action takes priority over the pistol type; any other gun falls back to the rifle
        // list.
        String[] rackNames = g.isPumpAction() ? RACK_PUMP : "pistol".equals(g.type()) ? RACK_PISTOL : RACK_RIFLE;
        rack = g.hasChamber() ? find(model, rackNames) : null;
        port = switch (g.style()) {
            case REVOLVER -> find(model, PORT_REVOLVER);
            case BREAK_ACTION -> find(model, PORT_BREAK);
            case SINGLE_SHOT -> find(model, PORT_SINGLE);
            case SHELLS -> find(model, PORT_SHELLS);
            default -> null;
        };
        // Looked up under one fixed name for every style.
        muzzle = model.getNode("muzzle_flash");
    }

    public static ModelParts of(BedrockGunModel model, GunProfile g) {
        ModelParts r = CACHE.get(model);
        // A cached entry is reused only while the profile's key matches; otherwise the parts are
        // resolved again and overwrite the entry.
        if (r == null || r.styleKey != key(g)) {
            r = new ModelParts(model, g);
            r.styleKey = key(g);
            CACHE.put(model, r);
        }
        return r;
    }

    private static int key(GunProfile g) {
        // Packs style, bolt and pump flag into one int: for example, style ordinal 2, bolt ordinal
        // 1 and pump gives 16 + 2 + 1 = 19.
        return g.style().ordinal() * 8 + g.bolt().ordinal() * 2 + (g.isPumpAction() ? 1 : 0);
    }

    @Nullable
    private static BedrockPart find(BedrockGunModel model, String[] names) {
        // First hit wins: with RACK_RIFLE, a model holding both charging_handle and bolt yields
        // charging_handle.
        for (String n : names) {
            BedrockPart p = model.getNode(n);
            if (p != null) return p;
        }
        return null;
    }

    /** Root-to-part node chain (inclusive). */
    public static List<BedrockPart> path(BedrockPart p) {
        List<BedrockPart> path = new ArrayList<>();
        for (BedrockPart n = p; n != null; n = n.getParent()) path.add(n);
        // Collected leaf-first by following parents, then reversed so index 0 is the root.
        Collections.reverse(path);
        return path;
    }

    /** Apply every node transform from the root down to and including p. */
    public static void applyPath(PoseStack ps, BedrockPart p) {
        // Root-first order matters because each transform composes onto the one before; nothing is
        // pushed or popped, so the changes stay on the caller's stack.
        for (BedrockPart n : path(p)) n.translateAndRotateAndScale(ps);
    }

    /** Bounds of a part's geometry and its subtree, drawn at the identity matrix (part-local
     * space); null if nothing is drawn. */
    @Nullable
    public static float[] bounds(BedrockPart p) {
        BoundsCollector c = new BoundsCollector();
        // A fresh stack gives the identity matrix, so vertices land in p's local space; Filter.ALL
        // still skips the hand and additional_magazine nodes.
        PartRenderer.renderChildren(p, new PoseStack(), c, 0, 0, PartRenderer.Filter.ALL);
        return c.box();
    }

    private static final class BoundsCollector implements VertexConsumer {
        /**
         * Opposite extremes let the first vertex set both corners.
         */
        private final Vector3f min = new Vector3f(Float.MAX_VALUE);
        private final Vector3f max = new Vector3f(-Float.MAX_VALUE);
        private boolean any;

        @Nullable
        float[] box() {
            // Six floats, min corner then max; null when no vertex was received.
            return any ? new float[]{min.x, min.y, min.z, max.x, max.y, max.z} : null;
        }

        /**
         * Each position widens the box; other vertex data is ignored.
         */
        public VertexConsumer m_5483_(double x, double y, double z) {
            min.min(new Vector3f((float) x, (float) y, (float) z));
            max.max(new Vector3f((float) x, (float) y, (float) z));
            any = true;
            return this;
        }

        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        public VertexConsumer m_7122_(int u, int v) { return this; }
        public VertexConsumer m_7120_(int u, int v) { return this; }
        public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() {}
        public void m_7404_(int i, int j, int k, int l) {}
        public void m_141991_() {}
    }
}
