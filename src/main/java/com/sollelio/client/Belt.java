/*
 * Decides whether a VR hand is at the player's belt and where the pouch sits, scaling every offset
 * by the head pose's scale. The belt centre comes from a waist controller when one exists,
 * otherwise from a point below the head. The pouch is offset from that centre along a horizontal
 * facing vector and a sideways vector. The configured belt mode chooses between a cylinder-shaped
 * zone around the centre and a sphere around the pouch.
 */
package com.sollelio.client;

import com.sollelio.client.vr.HandPose;
import com.sollelio.client.vr.VRCompat;
import com.sollelio.config.SolleLioConfig;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/** Kemer geometrisi: kemer bölgesi ve cep konumu. Tüm mesafeler başın ölçeğiyle çarpılır. */
public final class Belt {
    private Belt() {}

    /** Elin konumu kemer bölgesinde mi. */
    public static boolean contains(@Nullable HandPose pose) {
        if (pose == null) return false;
        HandPose head = VRCompat.tickHead();
        // With no pose, or no head pose this tick, the hand counts as off the belt.
        if (head == null) return false;
        return contains(pose.pos(), head, VRCompat.tickWaist());
    }

    static boolean contains(Vec3 handPos, HandPose head, @Nullable HandPose controller) {
        float scale = head.scale();
        Vec3 c = center(head, controller);
        return switch (SolleLioConfig.CLIENT.beltMode.get()) {
            case ANYWHERE_ON_BELT -> {
                Vec3 d = handPos.m_82546_(c);
                // Inside when the height above the centre lies between -0.24 and 0.2 and the
                // horizontal distance is under 0.45, all times scale; at scale 1, a hand 0.1 below
                // and 0.3 sideways is inside.
                yield d.f_82480_ > -0.24 * scale && d.f_82480_ < 0.2 * scale && Math.hypot(d.f_82479_, d.f_82481_) < 0.45 * scale;
            }
            // Both pouch modes test a sphere of radius 0.2 times scale around the pouch point.
            case OFF_HAND_HIP, FRONT_POUCH -> handPos.m_82554_(pouch(head, controller)) < 0.2 * scale;
        };
    }

    /** Ayarlı kemer moduna göre cebin dünya konumu: önde ya da boş elin tarafında kalçada. */
    public static Vec3 pouch(HandPose head, @Nullable HandPose controller) {
        float scale = head.scale();
        Vec3 center = center(head, controller);
        Vec3 facing = facing(head);
        // Facing turned a quarter turn about the vertical axis, then negated unless the player is
        // left-handed.
        Vec3 side = new Vec3(-facing.f_82481_, 0.0, facing.f_82479_);
        if (!VRCompat.isLeftHanded()) side = side.m_82490_(-1.0);
        if (SolleLioConfig.CLIENT.beltMode.get() == SolleLioConfig.BeltMode.FRONT_POUCH) {
            // For a right-handed player at scale 1 facing +z, the pouch lands at centre plus
            // (0.07, 0, 0.17).
            return center.m_82549_(facing.m_82490_(0.17 * scale)).m_82549_(side.m_82490_(0.07 * scale));
        }
        return center.m_82549_(side.m_82490_(0.2 * scale)).m_82549_(facing.m_82490_(0.04 * scale));
    }

    /** Yatık başta (eğil/dalış) "önü" yukarı bakan vektörden kuruluyor; sıfıra sürüp NaN üretmesin. */
    public static Vec3 facing(HandPose head) {
        Vec3 forward = head.forward();
        Vec3 facing = new Vec3(forward.f_82479_, 0.0, forward.f_82481_);
        // A squared horizontal length below 0.04 means the head points nearly straight up or down,
        // so the up vector supplies the horizontal direction instead, negated when looking up.
        if (facing.m_82556_() < 0.04) {
            Vec3 up = head.up();
            facing = new Vec3(forward.f_82480_ < 0.0 ? up.f_82479_ : -up.f_82479_, 0.0,
                    forward.f_82480_ < 0.0 ? up.f_82481_ : -up.f_82481_);
        }
        // Falls back to +z when even that is degenerate, so the result is always unit length.
        return facing.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : facing.m_82541_();
    }

    /** Kemerin merkezi: bel kontrolcüsü varsa oradan, yoksa başın altından. */
    private static Vec3 center(HandPose head, @Nullable HandPose controller) {
        if (controller != null) return controller.pos();
        float scale = head.scale();
        // The centre is beltDrop times scale below the head and 0.04 times scale behind it.
        return head.pos().m_82492_(0.0, SolleLioConfig.CLIENT.beltDrop.get() * scale, 0.0)
                .m_82546_(facing(head).m_82490_(0.04 * scale));
    }
}
