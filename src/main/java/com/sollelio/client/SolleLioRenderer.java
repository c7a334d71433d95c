/*
 * Draws the reload system's VR-only objects in world space from a single level-render listener,
 * which dispatches by render stage. At the sky stage it only captures the view pose for the gun
 * model hooks. After entities it draws dropped objects every frame and, while a reload is active,
 * the held mag or rounds and the belt pouch, then flushes the shared buffer source once. After
 * particles it draws a translucent aim marker on the gun. State is read from ReloadController,
 * GunGeometry and DroppedObjects, and each object is posed in the off-hand or main-hand render
 * frame set up by VRCompat.
 */
package com.sollelio.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.tacz.guns.api.item.IGun;
import com.sollelio.client.model.PartRenderer;
import com.sollelio.client.vr.HandPose;
import com.sollelio.client.vr.VRCompat;
import com.sollelio.config.SolleLioConfig;
import com.sollelio.gun.GunProfile;
import com.sollelio.gun.ReloadStyle;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the reload system's world-space objects: the mag or rounds held in the off-hand, the belt pouches,
 * dropped mags and rounds, and the aim hint markers on the gun.
 *
 * When no mag model is available, a flat generic mag box is drawn instead.
 */
@Mod.EventBusSubscriber(modid = "vrmagreload", value = Dist.CLIENT)
public final class SolleLioRenderer {

    /**
     * Texture for the fallback box drawn whenever a mag has no hold pose or no model.
     */
    private static final ResourceLocation GENERIC_MAG = new ResourceLocation("minecraft", "textures/block/gray_concrete.png");

    /** Scale of the item fallback used when a round has no model of its own. */
    private static final float ROUND_SCALE = 0.18F;
    /** Scale applied to a round's own model. */
    private static final float ROUND_SIZE = 0.7F;

    private SolleLioRenderer() {
    }

    /**
     * Each stage returns early when it has nothing to draw: no level, no local player, no local VR
     * session or no off-hand pose means nothing is rendered at all.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Capture the view pose for the gun model hooks.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            GunModelHooks.captureView(event.getPoseStack());
            return;
        }
        // Solid objects are drawn after entities; the hint markers are drawn after particles.
        boolean solid = event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES;
        boolean hints = event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES;
        if (!solid && !hints) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null || !VRCompat.isLocalVR()) {
            return;
        }
        // The off-hand render pose is the reference frame for dropped objects and for the held and
        // belt items, so without it nothing is drawn.
        HandPose ref = VRCompat.renderHand(InteractionHand.OFF_HAND);
        if (ref == null) {
            return;
        }

        PoseStack ps = event.getPoseStack();

        // All solid draws share one buffer source from the render buffers, so the single flush
        // below must come after every draw in this pass.
        if (solid) {
            MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
            renderDropped(ps, buffers, level, ref, event.getPartialTick());
            if (ReloadController.isActive()) {
                renderHeld(ps, buffers, level, ref);
                renderBelt(ps, buffers, level, ref);
            }
            // Flush everything batched in this pass.
            buffers.m_109911_();
        } else if (ReloadController.isActive() && SolleLioConfig.CLIENT.showHints.get()) {
            renderHints(ps);
        }
    }

    /* ==================== Held mag (the one you're carrying to the gun) ==================== */

    private static void renderHeld(PoseStack ps, MultiBufferSource buffers, ClientLevel level, HandPose off) {
        GunProfile profile = ReloadController.profile;
        if (profile == null) {
            return;
        }
        ReloadController.Held held = ReloadController.held;
        if (held == ReloadController.Held.NONE || held == ReloadController.Held.HANDLE) {
            return;
        }
        // Light is sampled at the block containing the off-hand position, not at the mag itself.
        int light = LevelRenderer.m_109541_(level, BlockPos.m_274446_(off.pos()));
        MagLook look = MagLook.of(ReloadController.gun, profile);
        ps.m_85836_();
        // If the hand frame cannot be set up, the pose pushed just above is popped before
        // returning so the stack stays balanced.
        if (!VRCompat.setupRenderingAtHand(InteractionHand.OFF_HAND, ps)) {
            ps.m_85849_();
            return;
        }
        if (held == ReloadController.Held.ROUNDS) {
            // Only the revolver style spreads the held rounds into a speedloader ring.
            renderRounds(ps, buffers, level, look, ReloadController.heldRounds, profile.style() == ReloadStyle.REVOLVER, light);
        } else {
            // Anything else held is drawn as the mag model in the off-hand.
            Matrix4f hold = ReloadController.hold;
            long seat = ReloadController.seatStart;
            GunGeometry geo = GunGeometry.captured(profile.gunId());
            HandPose main = VRCompat.renderHand(InteractionHand.MAIN_HAND);
            // A non-negative seatStart marks an ongoing seat; the blend needs the hold pose, the
            // captured mag-to-gun transform and the main-hand pose.
            if (seat >= 0 && hold != null && geo != null && geo.magToGun() != null && main != null) {
                // Elapsed time since the seat began is taken as a fraction of SEAT_MS and held
                // between 0 and 1.
                float t = Mth.m_14036_((Util.m_137550_() - seat) / (float) ReloadController.SEAT_MS, 0f, 1f);
                // Smoothstep easing: t = 0.25 becomes 0.0625 * 2.5 = 0.156, t = 0.5 stays 0.5, and
                // the ends 0 and 1 are unchanged, so the motion starts and stops gently.
                t = t * t * (3f - 2f * t);
                // While seating, ease the held pose toward the mag's seated pose in the gun, seen from the off-hand.
                Vec3 o = off.pos();
                // Reads right to left: the mag's seated pose in the gun, mapped through the
                // main-hand frame into world space, then into the off-hand frame; both frames use
                // the same origin o so the offsets cancel.
                Matrix4f target = new Matrix4f(off.frame(o)).invert().mul(main.frame(o)).mul(geo.magToGun());
                hold = blend(hold, target, t);
            }
            if (hold != null && look.hasModel()) {
                mulPose(ps, hold);
                renderMag(ps, buffers, look, ReloadController.heldLoaded, light);
            } else {
                // No hold pose or no mag model: draw the generic box.
                renderGenericMag(ps, buffers, light);
            }
        }
        ps.m_85849_();
    }

    /** Draws the mag model's child parts, filtered by extend level and load state. */
    private static void renderMag(PoseStack ps, MultiBufferSource buffers, MagLook look, boolean loaded, int light) {
        // The mag's child parts are filtered by the look's extend level and by whether the mag is
        // loaded.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(look.texture()));
        PartRenderer.renderChildren(look.part(), ps, vc, light, OverlayTexture.f_118083_, new PartRenderer.Filter(look.extendLevel(), loaded, false));
    }

    /**
     * A 0.024 by 0.11 by 0.044 box with its origin near the upper end, tilted 12 degrees, drawn in
     * its own pushed pose so the tilt does not leak to the caller.
     */
    private static void renderGenericMag(PoseStack ps, MultiBufferSource buffers, int light) {
        ps.m_85836_();
        ps.m_252781_(Axis.f_252529_.m_252977_(-12));
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110458_(GENERIC_MAG));
        box(ps, vc, light, -0.012F, -0.07F, -0.022F, 0.012F, 0.04F, 0.022F);
        ps.m_85849_();
    }

    private static void renderRounds(PoseStack ps, MultiBufferSource buffers, ClientLevel level, MagLook look, int count, boolean speedloader, int light) {
        // The speedloader case draws up to eight rounds, so a capacity of 6 gives six rounds 60
        // degrees apart on a ring of radius 0.011; count 0 draws nothing. Every other case draws
        // exactly one round whatever the count.
        int n = speedloader ? Math.min(count, 8) : 1;
        for (int i = 0; i < n; i++) {
            ps.m_85836_();
            if (speedloader) {
                double a = Math.PI * 2.0 * i / n;
                ps.m_85837_(Math.cos(a) * 0.011, 0, Math.sin(a) * 0.011);
            }
            renderRound(ps, buffers, level, look, light, i);
            ps.m_85849_();
        }
    }

    private static void renderRound(PoseStack ps, MultiBufferSource buffers, ClientLevel level, MagLook look, int light, int seed) {
        // Uses the round model only when both it and its frame exist; scaling comes first so the
        // frame's translation is shrunk by ROUND_SIZE too.
        if (look.roundModel() != null && look.roundFrame() != null) {
            // The round's own model, placed by its frame.
            ps.m_85841_(ROUND_SIZE, ROUND_SIZE, ROUND_SIZE);
            mulPose(ps, look.roundFrame());
            ps.m_85837_(0, -1.5, 0);
            look.roundModel().render(ps, ItemDisplayContext.GROUND, RenderType.m_110458_(look.roundTexture()), light, OverlayTexture.f_118083_);
        } else if (!look.round().m_41619_()) {
            // No round model: draw the ammo item instead.
            ps.m_85841_(ROUND_SCALE, ROUND_SCALE, ROUND_SCALE);
            // The loop index is passed as the seed, so each round in a ring gets its own seed.
            Minecraft.m_91087_().m_91291_().m_269128_(look.round(), ItemDisplayContext.GROUND, light, OverlayTexture.f_118083_, ps, buffers, level, seed);
        }
    }

    /* ==================== Belt pouches (stored mags) + dropped mags ==================== */

    private static void renderBelt(PoseStack ps, MultiBufferSource buffers, ClientLevel level, HandPose off) {
        GunProfile profile = ReloadController.profile;
        if (profile == null || !SolleLioConfig.CLIENT.showBeltMags.get()) {
            return;
        }
        HandPose head = VRCompat.renderHead();
        if (head == null) {
            return;
        }
        // Pouch position in the render frame.
        HandPose waist = VRCompat.renderWaist();
        Vec3 pouch = Belt.pouch(head, waist);

        // Only show the pouch when the off-hand is near it or hovering the belt zone.
        if (off.pos().m_82554_(pouch) > 0.55 * head.scale() && ReloadController.hover != ReloadController.Zone.BELT) {
            return;
        }
        // Orient the pouch contents to face the player.
        Vec3 fwd = Belt.facing(head);
        // For a facing of (0, 0, 1) this gives (-1, 0, 0): fwd rotated a quarter turn about the
        // vertical axis, with no vertical component.
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);       // body-right, level with the ground
        // JOML takes these values column by column, so the columns are right, up and -fwd, mapping
        // model X, Y and Z onto them.
        Matrix3f basis = new Matrix3f(
                (float) right.f_82479_, (float) right.f_82480_, (float) right.f_82481_,
                0f, 1f, 0f,
                (float) -fwd.f_82479_, (float) -fwd.f_82480_, (float) -fwd.f_82481_);   // model +X = right, +Z = toward you
        Quaternionf facing = new Quaternionf().setFromNormalized(basis);
        int light = LevelRenderer.m_109541_(level, BlockPos.m_274446_(pouch));
        MagLook look = MagLook.of(ReloadController.gun, profile);
        GunGeometry geo = GunGeometry.captured(profile.gunId());
        // Two pouch slots, one either side of the pouch centre.
        for (int i = 0; i < 2; i++) {
            // Slots sit 0.03 head-scaled units to the left and right of the pouch centre along the
            // body-right axis.
            Vec3 at = pouch.m_82549_(right.m_82490_((i == 0 ? -0.03 : 0.03) * head.scale()));
            ps.m_85836_();
            if (!VRCompat.setupRenderingAtHand(InteractionHand.OFF_HAND, ps)) {
                ps.m_85849_();
                return;
            }
            // Both slots are posed from world space into the off-hand frame set up just above,
            // like dropped objects.
            mulPose(ps, inFrameOf(off, at, facing, head.scale()));
            if (profile.style() == ReloadStyle.MAGAZINE) {
                if (look.hasModel() && geo != null && geo.magToGun() != null && geo.magBounds != null) {
                    // Centre the mag's bounds on the slot.
                    Vec3 c = GunGeometry.center(geo.magToGun(), geo.magBounds);
                    // The mag is placed in its seated orientation, then shifted so the centre of
                    // its bounds, not its origin, lands on the slot.
                    mulPose(ps, new Matrix4f().translate((float) -c.f_82479_, (float) -c.f_82480_, (float) -c.f_82481_).mul(geo.magToGun()));
                    renderMag(ps, buffers, look, true, light);
                } else {
                    renderGenericMag(ps, buffers, light);
                }
            } else {
                // A revolver pouch shows a full cylinder's worth of rounds, still capped at eight
                // by renderRounds; every other non-magazine style shows a single round.
                renderRounds(ps, buffers, level, look,
                        profile.style() == ReloadStyle.REVOLVER ? profile.capacity() : 1,
                        profile.style() == ReloadStyle.REVOLVER, light);
            }
            ps.m_85849_();
        }
    }

    /** Draws dropped mags and rounds at their interpolated positions, relative to the reference hand. */
    private static void renderDropped(PoseStack ps, MultiBufferSource buffers, ClientLevel level, HandPose ref, float pt) {
        // Position is lerped and rotation slerped between the previous and current tick by the
        // partial tick, so motion stays smooth between ticks.
        for (DroppedObjects.Dropped d : DroppedObjects.ALL) {
            Vec3 pos = d.prevPos.m_165921_(d.pos, pt);
            Quaternionf rot = new Quaternionf(d.prevRot).slerp(d.rot, pt);
            int light = LevelRenderer.m_109541_(level, BlockPos.m_274446_(pos));
            ps.m_85836_();
            if (!VRCompat.setupRenderingAtHand(InteractionHand.OFF_HAND, ps)) {
                ps.m_85849_();
                // A failed hand-frame setup pops and returns, skipping the remaining dropped
                // objects for this frame.
                return;
            }
            mulPose(ps, inFrameOf(ref, pos, rot, d.scale));
            if (d.round) {
                // A dropped round is always drawn as one round with no speedloader ring, whatever
                // it was picked from.
                renderRounds(ps, buffers, level, d.look, 1, false, light);
            } else if (d.hold != null && d.look.hasModel()) {
                mulPose(ps, d.hold);
                renderMag(ps, buffers, d.look, d.loaded, light);
            } else {
                renderGenericMag(ps, buffers, light);
            }
            ps.m_85849_();
        }
    }

    /* ==================== Aim pips ==================== */

    private static void renderHints(PoseStack ps) {
        GunProfile profile = ReloadController.profile;
        HandPose main = VRCompat.renderHand(InteractionHand.MAIN_HAND);
        if (profile == null || main == null) {
            return;
        }
        IGun gun = IGun.getIGunOrNull(ReloadController.gun);
        if (gun == null) {
            return;
        }
        GunGeometry.Part part = null;
        float r = 1, g = 1, b = 1;
        ReloadController.Held held = ReloadController.held;
        ReloadController.Zone hover = ReloadController.hover;
        // Nothing chambered while the gun still has ammo.
        boolean needsChamber = profile.hasChamber() && !gun.hasBulletInBarrel(ReloadController.gun)
                && gun.getCurrentAmmoCount(ReloadController.gun) > 0;
        if (held == ReloadController.Held.FRESH_MAG && ReloadController.magOut() && ReloadController.seatStart < 0) {
            part = GunGeometry.Part.MAG;
            // Colour (0.4, 1, 0.5) for the insert cues; the hover cue keeps white and the rack cue
            // becomes (1, 0.65, 0.2).
            r = 0.4F;
            b = 0.5F;
        } else if (held == ReloadController.Held.ROUNDS) {
            part = GunGeometry.Part.PORT;
            r = 0.4F;
            b = 0.5F;
        } else if (held == ReloadController.Held.NONE && hover != null && hover != ReloadController.Zone.BELT) {
            part = switch (hover) {
                case MAG -> GunGeometry.Part.MAG;
                case RACK -> GunGeometry.Part.RACK;
                // Any hover zone other than MAG or RACK falls through to PORT.
                default -> GunGeometry.Part.PORT;
            };
        } else if (held == ReloadController.Held.NONE && needsChamber && !ReloadController.magOut()) {
            part = GunGeometry.Part.RACK;
            g = 0.65F;
            b = 0.2F;
        }
        if (part == null) {
            return;
        }
        Vec3 point = GunGeometry.point(profile, part);
        if (point == null) {
            return;
        }
        ps.m_85836_();
        if (!VRCompat.setupRenderingAtHand(InteractionHand.MAIN_HAND, ps)) {
            ps.m_85849_();
            return;
        }
        ps.m_85837_(point.f_82479_, point.f_82480_, point.f_82481_);
        // Pulsing translucent octahedron marker.
        float pulse = 1f + 0.15f * Mth.m_14031_(Util.m_137550_() / 120f);
        // Half-size of the marker: the 0.011 base scaled by the time-varying pulse.
        float k = 0.011f * pulse;
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        Matrix4f m = ps.m_85850_().m_252922_();
        // The six vertices are the tips of the axes at distance k, and the eight faces join each
        // pair of adjacent tips to the top (index 4) or bottom (index 5) tip, giving 24 vertices
        // in triangle mode.
        float[][] v = {{k, 0, 0}, {-k, 0, 0}, {0, k, 0}, {0, -k, 0}, {0, 0, k}, {0, 0, -k}};
        int[][] faces = {{0, 2, 4}, {2, 1, 4}, {1, 3, 4}, {3, 0, 4}, {2, 0, 5}, {1, 2, 5}, {3, 1, 5}, {0, 3, 5}};
        for (int[] f : faces) {
            for (int i : f) {
                buf.m_252986_(m, v[i][0], v[i][1], v[i][2]).m_85950_(r, g, b, 0.5F).m_5752_();
            }
        }
        // Vertices were already transformed by the pose matrix taken above, so the pose can be
        // popped before the upload.
        ps.m_85849_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off, so triangle winding does not matter; depth testing is off only for this
        // draw and is restored right after, together with culling and blending.
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();     // visible through the gun model
        BufferUploader.m_231202_(buf.m_231175_());
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /* ==================== Frame helpers ==================== */

    /** Pose of a world position, rotation and scale expressed in the reference hand's frame. */
    private static Matrix4f inFrameOf(HandPose ref, Vec3 pos, Quaternionf rot, float scale) {
        Vec3 local = ref.toLocal(pos);
        Quaternionf relative = new Quaternionf(ref.rot()).conjugate().mul(rot);
        return new Matrix4f()
                .translate((float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_)
                .rotate(relative)
                .scale(scale / ref.scale());
    }

    /** Appends {@code m} to the current pose; the normal matrix gets only its rotation. */
    static void mulPose(PoseStack ps, Matrix4f m) {
        ps.m_85850_().m_252922_().mul(m);
        ps.m_85850_().m_252943_().rotate(m.getNormalizedRotation(new Quaternionf()));
    }

    /** Componentwise blend toward {@code b}: translation lerp, rotation slerp, uniform scale lerp. */
    private static Matrix4f blend(Matrix4f a, Matrix4f b, float t) {
        Vector3f ta = a.getTranslation(new Vector3f());
        Vector3f tb = b.getTranslation(new Vector3f());
        Quaternionf qa = a.getNormalizedRotation(new Quaternionf());
        Quaternionf qb = b.getNormalizedRotation(new Quaternionf());
        float sa = a.getScale(new Vector3f()).x;
        float sb = b.getScale(new Vector3f()).x;
        return new Matrix4f().translate(ta.lerp(tb, t)).rotate(qa.slerp(qb, t)).scale(Mth.m_14179_(t, sa, sb));
    }

    /**
     * Six faces with outward axis normals, each taking the full texture through the UV corners set
     * in quad.
     */
    private static void box(PoseStack ps, VertexConsumer vc, int light, float x0, float y0, float z0, float x1, float y1, float z1) {
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f n = ps.m_85850_().m_252943_();
        quad(vc, m, n, light, 0, 0, -1, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0);
        quad(vc, m, n, light, 0, 0, 1, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1);
        quad(vc, m, n, light, -1, 0, 0, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0);
        quad(vc, m, n, light, 1, 0, 0, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
        quad(vc, m, n, light, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        quad(vc, m, n, light, 0, -1, 0, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1);
    }

    /**
     * Corners a to d get UVs (0,1), (0,0), (1,0), (1,1) in that order, so corners must be listed
     * consistently around each face.
     */
    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n, int light, float nx, float ny, float nz,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        vertex(vc, m, n, light, nx, ny, nz, ax, ay, az, 0, 1);
        vertex(vc, m, n, light, nx, ny, nz, bx, by, bz, 0, 0);
        vertex(vc, m, n, light, nx, ny, nz, cx, cy, cz, 1, 0);
        vertex(vc, m, n, light, nx, ny, nz, dx, dy, dz, 1, 1);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n, int light, float nx, float ny, float nz, float x, float y, float z, float u, float v) {
        // Every vertex gets the fixed values 150, 150, 155, 255, no overlay and the sampled light,
        // with the normal passed through the pose's normal matrix.
        vc.m_252986_(m, x, y, z).m_6122_(150, 150, 155, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    }
}
