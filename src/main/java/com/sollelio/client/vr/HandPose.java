package com.sollelio.client.vr;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/** A VR tracker pose: world position, rotation and world scale. */
public record HandPose(Vec3 pos, Quaternionfc rot, float scale) {

    /** Local point to world coordinate. */
    public Vec3 toWorld(Vec3 local) {
        Vector3f v = rot.transform(new Vector3f((float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_)).mul(scale);
        return pos.m_82520_(v.x, v.y, v.z);
    }

    /** World point to local coordinate. */
    public Vec3 toLocal(Vec3 world) {
        Vector3f v = new Vector3f((float) (world.f_82479_ - pos.f_82479_),
                (float) (world.f_82480_ - pos.f_82480_), (float) (world.f_82481_ - pos.f_82481_));
        new Quaternionf(rot).conjugate().transform(v).div(scale);
        return new Vec3(v.x, v.y, v.z);
    }

    public Vec3 dirToWorld(Vec3 local) {
        Vector3f v = rot.transform(new Vector3f((float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_));
        return new Vec3(v.x, v.y, v.z);
    }

    /** Tracker forward (-Z) in world space. */
    public Vec3 forward() {
        return dirToWorld(new Vec3(0, 0, -1));
    }

    /** Tracker up (+Y) in world space. */
    public Vec3 up() {
        return dirToWorld(new Vec3(0, 1, 0));
    }

    /** Transform from the pose's local space to world space, relative to {@code origin}. */
    public Matrix4f frame(Vec3 origin) {
        return new Matrix4f()
                .translate((float) (pos.f_82479_ - origin.f_82479_),
                        (float) (pos.f_82480_ - origin.f_82480_),
                        (float) (pos.f_82481_ - origin.f_82481_))
                .rotate(rot)
                .scale(scale);
    }
}
