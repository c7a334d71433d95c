package com.sollelio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.sollelio.client.model.ModelParts;
import com.sollelio.config.SolleLioConfig;
import com.sollelio.gun.GunProfile;
import com.sollelio.gun.ReloadStyle;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Every point the mod needs on a gun, in the gun's own frame:
 * x to the right, y up, +z toward the back (the muzzle is -z), measured from the weapon origin
 * anchored to the hand. These are positions on the weapon itself, never the player's hands.
 */
public final class GunGeometry {

    public enum Part { MAG, RACK, PORT }

    /** Everything captured from one model, kept on the registry by gun id. */
    private static final Map<ResourceLocation, GunGeometry> CAPTURED = new HashMap<>();

    private GunGeometry() {}

    /** Existing captured geometry for a gun id, or null if none was captured yet. */
    @Nullable
    public static GunGeometry captured(ResourceLocation gunId) {
        return CAPTURED.get(gunId);
    }

    @Nullable Matrix4f magToGun;
    @Nullable Matrix4f modelRot;   // model-to-gun without translation
    float modelUnit = 1f;
    Vec3 magCenter, rack, port, back = new Vec3(0, 0, 1);
    private static final float SMOOTHING = 0.35f;   // per capture, after samples exist
    private int samples;
    /** The parent frames of the rack and port parts, so their nudges can be expressed in
     *  the space the part is actually offset in. */
    @Nullable Matrix4f rackParent, portParent;
    float breakSign = 1f;
    @Nullable BedrockGunModel model;
    @Nullable BedrockPart magPart;
    /** Bounds of the mag part in its own space from the latest capture. */
    @Nullable float[] magBounds;

    // ---- what the rest of the mod reads ------------------------------------------

    /**
     * Where a piece of a gun is, for the gun described by {@code profile}.
     * A calibrated measurement beats a captured model beats a hard-coded default,
     * and the default is a last resort.
     */
    @Nullable
    public static Vec3 point(GunProfile profile, Part part) {
        // A per-gun calibration wins outright, even when auto-detection is off in the config.
        Vec3 calibrated = Calibration.get(profile.gunId(), part);
        if (calibrated != null) return calibrated;
        GunGeometry geometry = CAPTURED.get(profile.gunId());
        // With auto-detection off, captured points are ignored and only calibration or the
        // fallback apply.
        if (geometry != null && SolleLioConfig.CLIENT.autoDetectGunParts.get()) {
            Vec3 found = switch (part) {
                case MAG -> geometry.magCenter;
                case RACK -> geometry.rack;
                case PORT -> geometry.port;
            };
            if (found != null) return found;
        }
        return fallback(profile, part);
    }

    /** Toward the user's face, from where the hand grips. Computed from the captured model
     *  when available, otherwise +Z. */
    public static Vec3 backAxis(GunProfile profile) {
        GunGeometry geometry = CAPTURED.get(profile.gunId());
        return geometry != null && SolleLioConfig.CLIENT.autoDetectGunParts.get()
            ? geometry.back : new Vec3(0, 0, 1);
    }

    /** Hand-built defaults, in block units, muzzle = -z. These are the fallback that keeps
     *  the mod working on a gun it has never seen; calibration and capture take precedence. */
    @Nullable
    private static Vec3 fallback(GunProfile gun, Part part) {
        String t = gun.type();
        ReloadStyle style = gun.style();
        return switch (part) {
            // A null result means the gun has no such part: no MAG unless magazine-fed, no RACK
            // without a chamber, no PORT for other styles.
            case MAG -> style != ReloadStyle.MAGAZINE ? null
                : switch (t) {
                    case "pistol" -> local(0.00, -0.10, -0.01);
                    case "smg" -> local(0.00, -0.10, 0.08);
                    case "sniper", "mg" -> local(0.00, -0.09, 0.11);
                    default -> local(0.00, -0.11, 0.13);
                };
            case RACK -> !gun.hasChamber() ? null
                : gun.isPumpAction() ? local(0.00, -0.04, 0.27)
                : switch (t) {
                    case "pistol" -> local(0.00, 0.06, -0.03);
                    case "sniper" -> local(0.05, 0.05, 0.00);
                    case "shotgun" -> local(0.04, 0.05, 0.06);
                    default -> local(0.00, 0.07, -0.06);
                };
            case PORT -> switch (style) {
                case REVOLVER -> local(-0.02, 0.04, 0.04);
                case BREAK_ACTION -> local(0.00, 0.04, 0.07);
                case SINGLE_SHOT -> "rpg".equals(t) ? local(0.0, 0.04, 0.55) : local(0.0, 0.04, 0.08);
                case SHELLS -> "sniper".equals(t) ? local(0.00, 0.06, 0.03) : local(0.00, -0.06, 0.10);
                default -> null;
            };
        };
    }

    /** Builds a point from right, up and forward; forward toward the muzzle becomes -z. */
    private static Vec3 local(double right, double up, double forward) {
        // Forward is negated so the muzzle lies at -z, e.g. local(0, -0.10, 0.08) gives (0, -0.10,
        // -0.08).
        return new Vec3(right, up, -forward);
    }

    // ---- capture: read the model ---------------------------------------------------

    /**
     * Record one observation of the gun's own parts. {@code gunFromModel} maps the
     * model's space into the gun's hand frame.
     */
    static void capture(GunProfile gun, BedrockGunModel model, Matrix4f gunFromModel) {
        ModelParts parts = ModelParts.of(model, gun);
        // The entry exists from the first call, even if every sample is later rejected, so
        // captured() can return geometry with no points yet.
        GunGeometry g = CAPTURED.computeIfAbsent(gun.gunId(), id -> new GunGeometry());
        if (g.model != model) {   // a different model instance: start over with the newest one
            g.samples = 0;
            g.magCenter = g.rack = g.port = null;
        }
        g.model = model;
        // The model-to-gun transform's scale is the size of one model unit.
        float unit = gunFromModel.getScale(new Vector3f()).x;
        // This runs after the model switch above, so a rejected first sample of a new model leaves
        // its points null until a usable one arrives.
        if (unit < 1e-4f || unit > 10) return;

        Vec3 mc = null, rk = null, pt = null;
        Matrix4f magFrame = null;
        if (parts.mag != null) {
            magFrame = frameOf(gunFromModel, parts.mag);
            float[] box = ModelParts.bounds(parts.mag);
            if (box != null) mc = center(magFrame, box);
        }
        if (parts.rack != null) rk = centerOf(gunFromModel, parts.rack);
        if (parts.port != null) pt = centerOf(gunFromModel, parts.port);

        // A part whose centre comes back far out in space is a model quirk (pivot far from
        // mesh), not a part we can use. Skip the whole sample; the last good one stays.
        if (tooFar(mc) || tooFar(rk) || tooFar(pt)) return;
        // Keep the points close to the gun's centre line sideways.
        mc = onCenterline(mc);
        rk = onCenterline(rk);
        pt = onCenterline(pt);

        // --- back axis ---------------------------------------------------------------
        Vector3f m = gunFromModel.transformDirection(new Vector3f(0, 0, 1)).normalize();
        // When the model's +z is mostly sideways or vertical (|z| under 0.3), its sign says little
        // about front and back, so the muzzle decides.
        float sign = m.z >= 0 ? 1f : -1f;   // default for a model whose part z is unhelpful
        if (Math.abs(m.z) < 0.3f && parts.muzzle != null) {
            // The muzzle pivot is at the muzzle: back points away from it.
            Vec3 muzzle = origin(frameOf(gunFromModel, parts.muzzle));
            // Without a mag centre the gun origin is the reference.
            Vec3 ref = mc != null ? mc : Vec3.f_82478_;
            // A positive dot product means the model's +z runs toward the muzzle, so back is its
            // reverse.
            sign = muzzle.m_82546_(ref).m_82526_(new Vec3(m.x, m.y, m.z)) > 0 ? -1f : 1f;
        }
        Vec3 back = new Vec3(m.x * sign, m.y * sign, m.z * sign);

        // The first sample is taken as is; later ones move the stored points a fraction of
        // the way toward each new observation, so a single bad read only nudges them.
        float a = g.samples == 0 ? 1f : SMOOTHING;
        // A part missing from this sample clears its stored point, because blend returns null when
        // the new value is null.
        g.magCenter = blend(g.magCenter, mc, a);
        g.rack = blend(g.rack, rk, a);
        g.port = blend(g.port, pt, a);
        // Blending two unit vectors shortens the result, so it is renormalized.
        g.back = g.samples == 0 ? back : blend(g.back, back, a).m_82541_();
        g.modelUnit = unit;
        g.modelRot = new Matrix4f(gunFromModel).setTranslation(0, 0, 0);
        // The frames, parent frames and bounds are replaced on every sample, unsmoothed.
        g.magToGun = magFrame;
        g.magPart = parts.mag;
        g.rackParent = parts.rack == null ? null : parentFrame(gunFromModel, parts.rack);
        g.portParent = parts.port == null ? null : parentFrame(gunFromModel, parts.port);
        if (parts.port != null && gun.style() == ReloadStyle.BREAK_ACTION) {
            g.breakSign = hingeDown(gunFromModel, parts.port);
        }
        g.magBounds = parts.mag == null ? null : ModelParts.bounds(parts.mag);
        g.samples++;
    }

    /** Problems beyond any sane weapon size: a part pivot that far from the mesh is a model
     *  authoring fault, and anything we derive from it is garbage. */
    private static boolean tooFar(@Nullable Vec3 v) {
        // Squared length against 0.64, so anything farther than 0.8 from the origin is rejected
        // without a square root.
        return v != null && v.m_82556_() > 0.8 * 0.8;
    }

    @Nullable
    private static Vec3 blend(@Nullable Vec3 a, @Nullable Vec3 b, float t) {
        if (b == null) return null;
        if (a == null || t >= 1) return b;
        // Linear interpolation a + (b - a) * t.
        return a.m_82549_(b.m_82546_(a).m_82490_(t));
    }

    private static final double MIRROR_EPS = 0.05;

    /** Clamps a point's sideways offset to within {@link #MIRROR_EPS} of the centre line. */
    @Nullable
    private static Vec3 onCenterline(@Nullable Vec3 p) {
        // Example: x = 0.12 becomes 0.05, while y and z are untouched.
        return p == null ? null : new Vec3(Mth.m_14008_(p.f_82479_, -MIRROR_EPS, MIRROR_EPS), p.f_82480_, p.f_82481_);
    }

    /** A part's own frame as seen in gun space. */
    private static Matrix4f frameOf(Matrix4f gunFromModel, BedrockPart part) {
        PoseStack ps = new PoseStack();
        ps.m_85850_().m_252922_().set(gunFromModel);
        // The path is applied on top of gunFromModel, so the result maps part-local coordinates
        // into gun space.
        ModelParts.applyPath(ps, part);
        return new Matrix4f(ps.m_85850_().m_252922_());
    }

    /** A part's parent frame, evaluated with the model's current rotations. Transforming
     *  a gun-space direction back through this frame gives the offset to apply to the part. */
    private static Matrix4f parentFrame(Matrix4f gunFromModel, BedrockPart part) {
        PoseStack ps = new PoseStack();
        ps.m_85850_().m_252922_().set(gunFromModel);
        // A root part has no parent, and its parent frame is gunFromModel itself.
        if (part.getParent() != null) ModelParts.applyPath(ps, part.getParent());
        return new Matrix4f(ps.m_85850_().m_252922_());
    }

    /** Which way the port part hinges open, measured at the current rotation. */
    private static float hingeDown(Matrix4f gunFromModel, BedrockPart port) {
        float was = port.xRot;
        try {
            // The part is swung 0.5 rad each way and the heights of its centre are compared. If
            // the positive swing ends higher, the hinge sign is -1.
            port.xRot = was + 0.5f;
            Vec3 a = centerOf(gunFromModel, port);
            port.xRot = was - 0.5f;
            Vec3 b = centerOf(gunFromModel, port);
            return a != null && b != null && !(a.f_82480_ <= b.f_82480_) ? -1f : 1f;
        } finally {
            // The animated rotation is restored even if the probe throws, so the measurement never
            // shows in the render.
            port.xRot = was;
        }
    }

    /** A gun-space direction scaled to {@code meters}, expressed in a part's parent frame. */
    static Vector3f inFrame(Matrix4f parentFrame, Vec3 gunDir, float meters) {
        // The inverse maps gun space back into the parent frame. transformDirection ignores
        // translation, so only the direction and length carry over.
        return new Matrix4f(parentFrame).invert().transformDirection(
            new Vector3f((float) gunDir.f_82479_, (float) gunDir.f_82480_, (float) gunDir.f_82481_)
                .mul(meters));
    }

    @Nullable
    private static Vec3 centerOf(Matrix4f gunFromModel, BedrockPart part) {
        Matrix4f frame = frameOf(gunFromModel, part);
        float[] box = ModelParts.bounds(part);
        // A part without bounds falls back to its pivot point.
        return box == null ? origin(frame) : center(frame, box);
    }

    private static Vec3 origin(Matrix4f frame) {
        Vector3f v = frame.transformPosition(new Vector3f());
        return new Vec3(v.x, v.y, v.z);
    }

    static Vec3 center(Matrix4f frame, float[] bounds) {
        // Bounds hold two opposite corners, [0..2] and [3..5]. Their midpoint is the box centre in
        // part space.
        Vector3f v = frame.transformPosition(new Vector3f(
            (bounds[0] + bounds[3]) / 2f, (bounds[1] + bounds[4]) / 2f, (bounds[2] + bounds[5]) / 2f));
        return new Vec3(v.x, v.y, v.z);
    }

    // ---- accessors used by the rest of the mod -------------------------------------

    @Nullable public Matrix4f magToGun() { return magToGun; }
    public float modelUnit() { return modelUnit; }
}
