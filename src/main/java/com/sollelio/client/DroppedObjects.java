package com.sollelio.client;

import com.sollelio.client.vr.HandPose;
import com.sollelio.config.SolleLioConfig;
import com.sollelio.gun.GunProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * Purely visual dropped mags and rounds: tumbling bodies that fall, settle on the floor and linger
 * for a configured time. No collision against entities, no server sync — they live and die
 * entirely on the client.
 */
public final class DroppedObjects {

    public static final class Dropped {
        Vec3 pos;
        Vec3 prevPos;
        Vec3 vel;
        Quaternionf rot;
        Quaternionf prevRot;
        final Vector3f spin;
        final float scale; // hand scale at the moment of the drop
        /** Mag frame re-centred on the drop point, or null (rounds, unknown mag bounds). */
        @Nullable
        final Matrix4f hold;
        /** How the dropped object looks. */
        final MagLook look;
        final boolean loaded; // whether the dropped mag still holds rounds
        final boolean round; // a single round or casing rather than a mag: smaller radius, lighter sound
        final int life;
        int age;
        boolean landed;

        Dropped(Vec3 pos, Quaternionfc rot, float scale, Vec3 vel, @Nullable Matrix4f hold,
                MagLook look, boolean loaded, boolean round, int life) {
            this.prevPos = this.pos = pos;
            this.rot = new Quaternionf(rot);
            this.prevRot = new Quaternionf(rot);
            this.scale = scale;
            this.vel = vel;
            this.hold = hold;
            this.look = look;
            this.loaded = loaded;
            this.round = round;
            this.life = life;
            this.spin = new Vector3f((RANDOM.nextFloat() - 0.5f) * 0.3f,
                    (RANDOM.nextFloat() - 0.5f) * 0.2f, (RANDOM.nextFloat() - 0.5f) * 0.3f);
        }
    }

    private DroppedObjects() {
    }

    private static final int MAX = 32;
    private static final Random RANDOM = new Random();

    static final List<Dropped> ALL = new ArrayList<>();

    /** Total number of drops so far; never reset. */
    static int dropped;

    /** Adds a drop, evicting the oldest once MAX are alive. */
    private static void push(Dropped d) {
        dropped++;
        if (ALL.size() >= MAX) {
            ALL.remove(0);
        }
        ALL.add(d);
    }

    /**
     * Drops the gun's mag.
     *
     * @param gun      the gun stack the mag look is taken from
     * @param magToGun mag-local -> gun transform, may be null
     * @param gunHand  the hand holding the gun; the drop starts in its frame
     * @param loaded   whether the mag still holds rounds
     * @param vel      world-space start velocity
     */
    static void dropMag(ItemStack gun, GunProfile profile, @Nullable Matrix4f magToGun,
                        HandPose gunHand, boolean loaded, Vec3 vel) {
        Vec3 bounds = GunGeometry.point(profile, GunGeometry.Part.MAG);
        add(gun, profile, magToGun, gunHand, loaded, vel, bounds == null ? Vec3.f_82478_ : bounds);
    }

    /** Drops a mag currently held in the hand, using its hold frame directly. */
    static void dropHeldMag(ItemStack gun, GunProfile profile, @Nullable Matrix4f hold,
                            HandPose hand, boolean loaded, Vec3 vel) {
        // Without known bounds the drop starts at the hand itself.
        add(gun, profile, hold, hand, loaded, vel, Vec3.f_82478_);
    }

    /** Spawns a mag drop; {@code fallbackPoint} is the hand-local start point when the mag bounds are unknown. */
    private static void add(ItemStack gun, GunProfile profile, @Nullable Matrix4f frame, HandPose hand,
                            boolean loaded, Vec3 vel, Vec3 fallbackPoint) {
        int life = SolleLioConfig.CLIENT.droppedMagSeconds.get() * 20;
        if (life <= 0) {
            return;
        }
        MagLook look = MagLook.of(gun, profile);
        // With known bounds the drop starts at the mag's own bbox center and its frame is re-centred there.
        Vec3 center = fallbackPoint;
        Matrix4f hold = null;
        if (frame != null && look.bounds() != null) {
            center = GunGeometry.center(frame, look.bounds());
            hold = new Matrix4f()
                    .translate((float) -center.f_82479_, (float) -center.f_82480_, (float) -center.f_82481_)
                    .mul(frame);
        }
        push(new Dropped(hand.toWorld(center), hand.rot(), hand.scale(), vel, hold, look, loaded,
                false, life));
    }

    /**
     * Drops loose rounds or casings from the hand, shown with the held gun's round look.
     *
     * @param casing true = a fired casing (short life); false = a loose round (lives at least as
     *               long as a mag)
     */
    static void dropRounds(GunProfile profile, HandPose hand, int count, Vec3 vel, boolean casing) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        MagLook look = MagLook.of(mc.f_91074_.m_21205_(), profile);
        if (look.round().m_41619_()) {
            return; // nothing to show
        }
        int life = casing ? 60 : Math.max(60, SolleLioConfig.CLIENT.droppedMagSeconds.get() * 20);
        // Casings leave at the ejection port if it is known; everything else leaves at the hand.
        Vec3 port = GunGeometry.point(profile, GunGeometry.Part.PORT);
        Vec3 at = casing && port != null ? hand.toWorld(port) : hand.pos();
        for (int i = 0; i < count; i++) {
            Vec3 jitter = new Vec3((RANDOM.nextDouble() - 0.5) * 0.04, (RANDOM.nextDouble() - 0.5) * 0.02,
                    (RANDOM.nextDouble() - 0.5) * 0.04).m_82490_(hand.scale());
            push(new Dropped(at.m_82549_(jitter.m_82490_(0.5)), hand.rot(), hand.scale(),
                    vel.m_82549_(jitter.m_82490_(0.5)), null, look, true, true, life));
        }
    }

    static void tick(Minecraft mc) {
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            ALL.clear();
            return;
        }
        Iterator<Dropped> it = ALL.iterator();
        while (it.hasNext()) {
            Dropped d = it.next();
            d.age++;
            if (d.age > d.life
                    || d.pos.m_82557_(mc.f_91074_ == null ? d.pos : mc.f_91074_.m_20182_()) > 64.0 * 64.0) {
                it.remove();
                continue;
            }
            d.prevPos = d.pos;
            d.prevRot = new Quaternionf(d.rot);
            if (d.landed && d.vel.m_82556_() < 1e-5) {
                continue; // settled: nothing left to simulate
            }
            Vec3 vel = d.vel.m_82520_(0, -0.04, 0).m_82490_(0.98); // gravity and drag
            Vec3 next = d.pos.m_82549_(vel);
            double radius = (d.round ? 0.01 : 0.03) * d.scale;
            Double floor = floorAt(level, next, radius);
            if (floor != null) {
                next = new Vec3(next.f_82479_, floor + radius, next.f_82481_);
                boolean hit = vel.f_82480_ < -0.12; // only a hard impact bounces and replays the sound
                vel = new Vec3(vel.f_82479_ * 0.45, hit ? -vel.f_82480_ * 0.25 : 0, vel.f_82481_ * 0.45);
                d.spin.mul(0.4f);
                if (!d.landed || hit) {
                    if (mc.f_91074_ != null && d.age > 1) {
                        float volume = d.round ? 0.25f : 0.5f;
                        float pitch = (d.round ? 2.0f : 1.3f) * (0.9f + RANDOM.nextFloat() * 0.2f);
                        level.m_7785_(next.f_82479_, next.f_82480_, next.f_82481_, GunSounds.Kind.DROP.fallback,
                                SoundSource.PLAYERS, volume, pitch, false);
                    }
                }
                d.landed = true;
                if (vel.m_82556_() < 1e-4) {
                    vel = Vec3.f_82478_;
                }
            } else if (blocked(level, next)) {
                next = new Vec3(d.pos.f_82479_, next.f_82480_, d.pos.f_82481_);
                vel = new Vec3(-vel.f_82479_ * 0.3, vel.f_82480_, -vel.f_82481_ * 0.3);
            }
            d.vel = vel;
            d.pos = next;
            d.rot.rotateXYZ(d.spin.x, d.spin.y, d.spin.z);
        }
    }

    /** Top of the collision box containing the point {@code radius} below {@code p}, or null. */
    @Nullable
    private static Double floorAt(ClientLevel level, Vec3 p, double radius) {
        Vec3 probe = p.m_82492_(0, radius, 0);
        BlockPos bp = BlockPos.m_274446_(probe);
        BlockState state = level.m_8055_(bp);
        VoxelShape shape = state.m_60812_(level, bp);
        if (shape.m_83281_()) {
            return null;
        }
        for (AABB box : shape.m_83299_()) {
            AABB world = box.m_82338_(bp);
            if (world.f_82288_ <= probe.f_82479_ && probe.f_82479_ <= world.f_82291_
                    && world.f_82290_ <= probe.f_82481_ && probe.f_82481_ <= world.f_82293_
                    && world.f_82289_ <= probe.f_82480_ && probe.f_82480_ <= world.f_82292_) {
                return world.f_82292_;
            }
        }
        return null;
    }

    private static boolean blocked(ClientLevel level, Vec3 p) {
        BlockPos bp = BlockPos.m_274446_(p);
        VoxelShape shape = level.m_8055_(bp).m_60812_(level, bp);
        if (shape.m_83281_()) {
            return false;
        }
        for (AABB box : shape.m_83299_()) {
            if (box.m_82338_(bp).m_82390_(p)) {
                return true;
            }
        }
        return false;
    }
}
