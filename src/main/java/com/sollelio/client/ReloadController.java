/*
 * Turns tracked VR hand positions into gun reload actions on the client: pulling and seating
 * magazines, loading loose rounds, opening and closing the action, racking the handle and
 * chambering. tick runs each frame: it drains key presses, checks that the controller may run,
 * resets per-gun state when the held gun changes and samples both hands. It then runs the flick,
 * held-item and hover steps, then the queued presses, then calibration. All state is static and
 * shared with the render-side queries rackVisualMeters, openVisual and magHidden. Each state
 * change goes to the server through send, and a short-lived override mirrors it locally, which
 * magOut and actionOpen read until the gun's own state agrees. The interaction helpers dereference
 * main, off and profile, so they rely on tick having set all three first.
 */
package com.sollelio.client;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.input.ReloadKey;
import com.sollelio.client.vr.HandPose;
import com.sollelio.client.vr.VRCompat;
import com.sollelio.config.SolleLioConfig;
import com.sollelio.gun.GunProfile;
import com.sollelio.gun.ReloadStyle;
import com.sollelio.network.GunActionPacket;
import com.sollelio.network.SolleLioNetwork;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The client-side hand-reload interaction for a held gun in VR.
 *
 * Every zone test resolves the gun part's position and converts the off hand's world
 * position into the main hand's coordinates, so the geometry keeps working while the
 * gun is gripped.
 */
public final class ReloadController {
    /**
     * What the off hand carries; HANDLE means it grips the rack handle rather than carrying an
     * item.
     */
    public enum Held {NONE, OLD_MAG, FRESH_MAG, ROUNDS, HANDLE}

    /**
     * Places the off hand can reach; offHandBusy does not count BELT as a gun part.
     */
    public enum Zone {MAG, RACK, PORT, BELT}

    /**
     * How long a commanded magazine or action state outranks the gun's reading; after 1500 ms the
     * gun's state wins even if it never matched.
     */
    private static final long OVERRIDE_MS = 1500;
    /**
     * Length of the open and close ramp that openVisual returns.
     */
    private static final long OPEN_ANIM_MS = 140;
    /**
     * Delay between startSeat and finishSeat; during it magHidden is true and onGrab ignores
     * presses.
     */
    static final long SEAT_MS = 110;

    /**
     * With gunId, names the gun that the per-gun state belongs to; -1 and null mean none, so the
     * next eligible tick always counts as a switch.
     */
    private static int gunSlot = -1;
    @Nullable
    private static ResourceLocation gunId;
    @Nullable
    static GunProfile profile;
    /**
     * The main-hand stack, refreshed each active tick and set to the empty stack by deactivate.
     */
    static ItemStack gun = ItemStack.f_41583_;
    private static boolean active;

    static Held held = Held.NONE;
    /**
     * Whether the carried magazine has rounds, which is passed on when it is dropped.
     */
    static boolean heldLoaded;
    /**
     * Rounds carried while held is ROUNDS.
     */
    static int heldRounds;
    /**
     * Pose of the magazine mesh relative to the off hand; null when no captured geometry is
     * available.
     */
    @Nullable
    static Matrix4f hold;

    /**
     * When seating began, or -1 when not seating.
     */
    static long seatStart = -1;

    @Nullable
    static Zone hover;
    private static boolean wantsInteract;

    /**
     * After sending a state change we trust the commanded state over the gun's
     * snapshot for a short window, until the two agree.
     */
    @Nullable
    private static Boolean magOutOverride;
    /**
     * Deadline of magOutOverride; openOverrideUntil plays the same role for openOverride.
     */
    private static long magOutOverrideUntil;
    @Nullable
    private static Boolean openOverride;
    private static long openOverrideUntil;
    /**
     * Time of the last open or close, whether commanded or observed by openVisual; it drives the
     * ramp and the 400 ms flick guard.
     */
    private static long openChangedAt;
    private static boolean openTarget;

    /**
     * Off-hand position in main-hand space when the handle was grabbed; pulls are measured from
     * here.
     */
    static Vec3 rackGrab = Vec3.f_82478_;
    /**
     * Full pull depth in metres, set per gun type in grabHandle.
     */
    static float rackTravel;
    /**
     * Set once the pull passes 85 percent of rackTravel; only then does releasing chamber a round.
     */
    static boolean rackBack;
    private static long rackStart;
    /**
     * Current pull depth clamped to 0..rackTravel, with rackNotch as its detent index.
     */
    private static float rackPull;
    private static int rackNotch;
    /**
     * Start of the return animation, or -1 when none runs; rackReleasedFrom is the depth it
     * returns from.
     */
    private static long rackReleasedAt = -1;
    private static float rackReleasedFrom;

    /**
     * Hand poses sampled by the last tick; the interaction helpers assume both are non-null.
     */
    @Nullable
    static HandPose main;
    @Nullable
    static HandPose off;
    @Nullable
    private static Vec3 lastOffPos;
    /**
     * Off-hand displacement since the previous tick, zero on the first sample; used as the throw
     * velocity for dropped items.
     */
    static Vec3 offVelocity = Vec3.f_82478_;
    @Nullable
    private static Vec3 lastMainPos;
    static Vec3 mainVelocity = Vec3.f_82478_;
    @Nullable
    private static Vec3 lastMainUp;

    /**
     * Previous use-key state, so only a fresh press counts as a reload.
     */
    private static boolean useWasDown;

    private ReloadController() {}

    // ---- queries ----

    public static boolean isActive() {
        return active;
    }

    @Nullable
    public static GunProfile profile() {
        // Returns null while inactive even though the field may still hold the last profile.
        return active ? profile : null;
    }

    /** True while the off hand holds something or hovers a zone. */
    public static boolean wantsOffHandInteract() {
        return active && wantsInteract;
    }

    /** Something is in, or being moved by, the off hand, or it hovers a gun part. */
    public static boolean offHandBusy() {
        // && binds tighter than ||, so this is true when anything is held, or when the hovered
        // zone is anything but BELT.
        return active && (held != Held.NONE || hover != null && hover != Zone.BELT);
    }

    /** Manual-cycle guns get bolted by hand, so the automatic bolt is suppressed. */
    public static boolean suppressAutoBolt() {
        return active && profile != null && profile.isManualAction()
                && SolleLioConfig.CLIENT.manualBoltCycling.get();
    }

    public static boolean blocksTaczReload() {
        return active && SolleLioConfig.CLIENT.blockButtonReload.get();
    }

    /** Travel depth of the rack handle, in metres. */
    public static float rackVisualMeters() {
        if (held == Held.HANDLE) {
            // Reads render-time poses rather than the tick's, so the handle follows the hand at
            // frame rate; it falls back to rackPull if either pose is missing.
            HandPose main = VRCompat.renderHand(InteractionHand.MAIN_HAND);
            HandPose off = VRCompat.renderHand(InteractionHand.OFF_HAND);
            if (main != null && off != null && profile != null) {
                // Off-hand offset from the grab point, projected on the gun's back axis.
                double along = main.toLocal(off.pos()).m_82546_(rackGrab).m_82526_(GunGeometry.backAxis(profile));
                return (float) Mth.m_14008_(along, 0.0, rackTravel);
            }
            return rackPull;
        }
        if (rackReleasedAt >= 0) {
            // Linear return over 70 ms: from 0.065 m, at 35 ms t is 0.5 and the depth is 0.0325;
            // at t of 1 or more the animation is cleared.
            float t = (Util.m_137550_() - rackReleasedAt) / 70f;
            if (t >= 1f) {
                rackReleasedAt = -1;
                return 0f;
            }
            return rackReleasedFrom * (1f - t);
        }
        return 0f;
    }

    static boolean magOut() {
        // The override applies only before its deadline and while it differs from the gun; once
        // they match, it is dropped so later changes from the gun show at once.
        long now = Util.m_137550_();
        if (magOutOverride != null && now < magOutOverrideUntil) {
            if (magOutOverride != GunProfile.isOpen(gun)) {
                return magOutOverride;
            }
            magOutOverride = null;
        }
        return GunProfile.isOpen(gun);
    }

    /** Action state the hand should see: our last command while pending, otherwise the gun's. */
    static boolean actionOpen() {
        long now = Util.m_137550_();
        // Same scheme as magOut, with its own override and deadline.
        if (openOverride != null && now < openOverrideUntil) {
            if (openOverride != GunProfile.isOpen(gun)) {
                return openOverride;
            }
            openOverride = null;
        }
        return GunProfile.isOpen(gun);
    }

    /** True while the gun's magazine should not be drawn: mid-seat or out of the gun. */
    public static boolean magHidden() {
        // Only magazine-style guns hide their magazine.
        if (profile == null || profile.style() != ReloadStyle.MAGAZINE) {
            return false;
        }
        if (seatStart >= 0) {
            return true;
        }
        return magOut();
    }

    public static float openVisual() {
        if (profile == null || !profile.style().opensAction()) {
            return 0f;
        }
        // Detects the flip itself on each call and restarts the ramp: 70 ms after opening it
        // returns 0.5 rising, and 70 ms after closing 0.5 falling.
        boolean open = actionOpen();
        if (open != openTarget) {
            openTarget = open;
            openChangedAt = Util.m_137550_();
        }
        float t = Mth.m_14036_((Util.m_137550_() - openChangedAt) / (float) OPEN_ANIM_MS, 0f, 1f);
        return open ? t : 1f - t;
    }

    // ---- per-frame ----

    static void tick(Minecraft mc) {
        LocalPlayer p = mc.f_91074_;

        // Count reload-key presses.
        int reloadFired = 0;
        // Every queued reload press becomes its own onGrab call later in this tick.
        while (ReloadKey.RELOAD_KEY.m_90859_()) {
            reloadFired++;
        }
        boolean useDown = mc.f_91066_.f_92095_.m_90857_();
        // A use press counts as a reload press only when TACZ reloads via use.
        if (useDown && !useWasDown && TaczVRCompat.useIsReload()) {
            reloadFired++;
        }
        useWasDown = useDown;

        // Drain unconditionally so presses made out of VR don't queue up for later.
        int grabFired = 0;
        while (SolleLioKeys.GRAB.m_90859_()) {
            grabFired++;
        }
        boolean calMag = consumeAll(SolleLioKeys.CALIBRATE_LOAD);
        boolean calRack = consumeAll(SolleLioKeys.CALIBRATE_RACK);
        boolean calReset = consumeAll(SolleLioKeys.CALIBRATE_RESET);

        // Runs before the eligibility check, so dropped objects are ticked even while the
        // controller is inactive.
        DroppedObjects.tick(mc);

        // Only active when enabled, in VR, not spectating, and with the mod on the server.
        if (p == null || !SolleLioConfig.CLIENT.enabled.get() || !VRCompat.isLocalVR()
                || !serverHasMod(mc) || p.m_5833_()) {
            // Drops anything held and forgets the gun, so re-entering starts clean.
            deactivate(p);
            return;
        }

        int slot = p.m_150109_().f_35977_;
        ItemStack stack = p.m_21205_();
        GunProfile fresh = GunProfile.of(stack);
        ResourceLocation fid = fresh == null ? null : fresh.gunId();
        // A slot change, a missing gun or a different gun id resets per-gun state; with no gun
        // held this runs on every tick.
        if (slot != gunSlot || fid == null || !fid.equals(gunId)) {
            if (held != Held.NONE) {
                dropHeld(p); // switching guns lets go of whatever was held
            }
            resetGunState();
            gunSlot = slot;
            gunId = fid;
        }
        gun = stack;
        profile = fresh;
        // Also requires an empty off-hand item, since the off hand does the interacting.
        active = fresh != null && fresh.style() != ReloadStyle.NONE && p.m_21206_().m_41619_();
        if (!active) {
            // When fresh is null the switch branch above has already dropped the item, so this
            // only covers a gun whose style is NONE or an occupied off hand.
            if (held != Held.NONE && fresh != null) {
                dropHeld(p);
            }
            resetGunState();
            return;
        }
        main = VRCompat.tickHand(InteractionHand.MAIN_HAND);
        off = VRCompat.tickHand(InteractionHand.OFF_HAND);
        // If either hand is untracked, the tick ends before velocities update, leaving held state
        // as it was.
        if (main == null || off == null) {
            return;
        }
        offVelocity = lastOffPos == null ? Vec3.f_82478_ : off.pos().m_82546_(lastOffPos);
        mainVelocity = lastMainPos == null ? Vec3.f_82478_ : main.pos().m_82546_(lastMainPos);
        lastOffPos = off.pos();
        lastMainPos = main.pos();

        // Order matters: the flick and held steps may change held before tickHover reads it to
        // pick the hover zone.
        tickFlick(p);
        tickHeld(p);
        tickHover();

        // Reload presses run before grab presses, so two presses in one tick can chain, for
        // example pulling a magazine and then dropping it.
        for (int i = 0; i < reloadFired; i++) {
            onGrab(p, true);
        }
        for (int i = 0; i < grabFired; i++) {
            onGrab(p, false);
        }
        if (calMag) {
            // Magazine guns calibrate the well; other guns calibrate the loading port.
            calibrate(p, profile.style() == ReloadStyle.MAGAZINE ? GunGeometry.Part.MAG : GunGeometry.Part.PORT);
        }
        if (calRack) {
            calibrate(p, GunGeometry.Part.RACK);
        }
        if (calReset) {
            Calibration.reset(profile.gunId());
            p.m_5661_(Component.m_237110_("vrmagreload.calibration.reset", gunName()), true);
        }
    }

    /**
     * Drains every queued press and reports whether there was at least one.
     */
    private static boolean consumeAll(KeyMapping key) {
        boolean any = false;
        while (key.m_90859_()) {
            any = true;
        }
        return any;
    }

    private static boolean serverHasMod(Minecraft mc) {
        ClientPacketListener conn = mc.m_91403_();
        // Tests whether the mod's network channel is present on the current connection.
        return conn != null && SolleLioNetwork.CHANNEL.isRemotePresent(conn.m_104910_());
    }

    private static void deactivate(@Nullable LocalPlayer p) {
        if (held != Held.NONE && p != null) {
            dropHeld(p);
        }
        resetGunState();
        // Beyond resetGunState, also forgets which gun and profile were held.
        active = false;
        gunSlot = -1;
        gunId = null;
        profile = null;
        gun = ItemStack.f_41583_;
    }

    private static void resetGunState() {
        // Clears interaction and override state but leaves poses, velocities and rack depth values
        // in place.
        held = Held.NONE;
        hold = null;
        seatStart = -1;
        hover = null;
        wantsInteract = false;
        magOutOverride = null;
        openOverride = null;
        rackReleasedAt = -1;
        lastMainUp = null;
    }

    // ---- interactions ----

    /** Flick the action closed: a quick turn of the main hand. */
    private static void tickFlick(LocalPlayer p) {
        Vec3 up = main.up();
        // The 400 ms guard after the last open or close keeps the opening motion itself from
        // counting as a flick.
        if (lastMainUp != null && profile.style().opensAction() && actionOpen()
                && held == Held.NONE && SolleLioConfig.CLIENT.flickToClose.get()
                && Util.m_137550_() - openChangedAt > 400) {
            // Angle between consecutive up vectors, with the dot product clamped into acos's
            // domain: a dot of 0.8 gives about 36.9 degrees and closes, 0.9 gives about 25.8 and
            // does not.
            double degrees = Math.toDegrees(Math.acos(Mth.m_14008_(up.m_82526_(lastMainUp), -1, 1)));
            if (degrees > 32) {
                closeAction(p);
            }
        }
        lastMainUp = up;
    }

    private static void tickHeld(LocalPlayer p) {
        switch (held) {
            case FRESH_MAG -> {
                // While seating, waits SEAT_MS and then finishes; the return keeps a second seat
                // from starting.
                if (seatStart >= 0) {
                    if (Util.m_137550_() - seatStart >= SEAT_MS) {
                        finishSeat(p);
                    }
                    return;
                }
                // Seats without a press once a fresh magazine comes within insertRadius of an
                // empty well.
                if (magOut() && near(GunGeometry.Part.MAG, insertRadius())) {
                    startSeat(p);
                }
            }
            case ROUNDS -> {
                // Rounds insert on contact within 1.25 times the insert radius, for example 0.1
                // for a radius of 0.08.
                if (canLoadRounds() && near(GunGeometry.Part.PORT, insertRadius() * 1.25)) {
                    insertRounds(p);
                }
            }
            case HANDLE -> tickRack(p);
            default -> {
            }
        }
    }

    /** Tracks what a press would reach, with a buzz on entering a new zone. */
    private static void tickHover() {
        // An empty hand looks for any zone, a gripped handle hovers nothing, and a loaded hand
        // looks for its target or the belt; only a change to a new non-null zone buzzes.
        Zone now = held == Held.NONE ? zoneAt()
                : held == Held.HANDLE ? null : beltOrTarget();
        if (now != null && now != hover) {
            haptic(InteractionHand.OFF_HAND, 0.02f, 0.25f);
        }
        hover = now;
        wantsInteract = held != Held.NONE || now != null;
    }

    /** What a loaded off hand is aiming at: its target on the gun, or the belt. */
    @Nullable
    private static Zone beltOrTarget() {
        // The well counts as a target only while the magazine is out.
        if (held == Held.FRESH_MAG && magOut() && near(GunGeometry.Part.MAG, grabRadius())) {
            return Zone.MAG;
        }
        if (held == Held.ROUNDS && near(GunGeometry.Part.PORT, grabRadius())) {
            return Zone.PORT;
        }
        return Belt.contains(off) ? Zone.BELT : null;
    }

    /** Grab with the off hand from outside this class. True = consumed. */
    public static boolean onOffHandGrab() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Only consumed while active and the local player exists.
        return p != null && active && onGrab(p, false);
    }

    /**
     * A grab, or a gun-button press when {@code fromGunButton}. Returns true when the press
     * was consumed.
     */
    static boolean onGrab(LocalPlayer p, boolean fromGunButton) {
        // Presses are ignored while inactive, untracked or mid-seat; false tells the caller they
        // were not used.
        if (!active || main == null || off == null || seatStart >= 0) {
            return false;
        }
        ReloadStyle style = profile.style();

        // The gun button drops the seated magazine while a fresh one is held.
        if (fromGunButton && held == Held.FRESH_MAG && style == ReloadStyle.MAGAZINE && !magOut()
                && SolleLioConfig.CLIENT.buttonMagRelease.get()) {
            dropMagFromGun(p);
            return true;
        }

        switch (held) {
            case FRESH_MAG -> {
                // Every branch consumes the press: seat if the well is empty, buzz if it is
                // occupied, stow at the belt, otherwise drop.
                boolean atWell = near(GunGeometry.Part.MAG, grabRadius());
                if (atWell && magOut()) {
                    startSeat(p);
                } else if (atWell) {
                    haptic(InteractionHand.OFF_HAND, 0.03f, 0.2f);
                }
                else if (Belt.contains(off)) {
                    stow(p);
                } else {
                    dropHeld(p);
                }
                return true;
            }
            case ROUNDS -> {
                boolean atPort = near(GunGeometry.Part.PORT, grabRadius());
                if (atPort && canLoadRounds()) {
                    insertRounds(p);
                } else if (atPort) {
                    haptic(InteractionHand.OFF_HAND, 0.03f, 0.2f);
                }
                else if (Belt.contains(off)) {
                    stow(p);
                } else {
                    dropHeld(p);
                }
                return true;
            }
            case HANDLE -> {
                // Any press while gripping the handle lets go of it.
                releaseHandle(p);
                return true;
            }
            case OLD_MAG -> {
                // Drop the old magazine, and take a fresh one if the hand is at the belt.
                dropHeld(p);
                if (Belt.contains(off)) {
                    takeFromBelt(p);
                }
                return true;
            }
            default -> {
            }
        }

        // The hand is empty here, so the press acts on whatever it reaches.
        Zone zone = zoneAt();
        if (zone == Zone.MAG) {
            pullMag(p);
        } else if (zone == Zone.RACK) {
            grabHandle(p);
        } else if (zone == Zone.PORT && style.opensAction()) {
            if (actionOpen()) {
                closeAction(p);
            } else {
                openAction(p);
            }
        } else if (zone == Zone.BELT) {
            takeFromBelt(p);
        } else if (fromGunButton) {
            // A gun-button press at nothing falls through to gunButton and its own consumed
            // result.
            return gunButton(p);
        } else {
            return false; // grabs at empty space are not consumed
        }
        return true;
    }

    /**
     * A button press aimed at the gun: chamber if needed, else eject the magazine,
     * else toggle the action; otherwise a dry buzz.
     */
    private static boolean gunButton(LocalPlayer p) {
        ReloadStyle style = profile.style();
        // Magazine guns with a seated magazine chamber first if needed, else eject; each step
        // needs its config switch.
        if (style == ReloadStyle.MAGAZINE && !magOut()) {
            if (needsChamber() && SolleLioConfig.CLIENT.buttonSlideRelease.get()) {
                chamber(p, false);
                return true;
            }
            if (SolleLioConfig.CLIENT.buttonMagRelease.get()) {
                dropMagFromGun(p);
                return true;
            }
        }
        if (style.opensAction()) {
            if (actionOpen()) {
                closeAction(p);
            } else {
                openAction(p);
            }
            return true;
        }
        haptic(InteractionHand.MAIN_HAND, 0.03f, 0.2f);
        return false;
    }

    /** Which gun part lies within the grab zone, measured over the main hand. */
    @Nullable
    static Zone zoneAt() {
        // The nearest part within grabRadius wins, as each hit tightens best; with mag at 0.05 and
        // rack at 0.04 under a 0.1 radius, RACK is chosen.
        double best = grabRadius();
        Zone zone = null;
        // Off-hand position expressed in the main hand's space, the same space as GunGeometry
        // points.
        Vec3 hand = main.toLocal(off.pos());
        ReloadStyle style = profile.style();
        if (style == ReloadStyle.MAGAZINE && !magOut()) {
            Vec3 p = GunGeometry.point(profile, GunGeometry.Part.MAG);
            if (p != null && hand.m_82554_(p) < best) {
                best = hand.m_82554_(p);
                zone = Zone.MAG;
            }
        }
        if (profile.hasChamber()) {
            Vec3 p = GunGeometry.point(profile, GunGeometry.Part.RACK);
            if (p != null && hand.m_82554_(p) < best) {
                best = hand.m_82554_(p);
                zone = Zone.RACK;
            }
        }
        if (style.opensAction()) {
            Vec3 p = GunGeometry.point(profile, GunGeometry.Part.PORT);
            if (p != null && hand.m_82554_(p) < best) {
                zone = Zone.PORT;
            }
        }
        // The belt is chosen only when no gun part is in range.
        if (zone == null && Belt.contains(off)) {
            zone = Zone.BELT;
        }
        return zone;
    }

    /** True when the tracked off hand is within {@code radius} of a gun part. */
    private static boolean near(GunGeometry.Part part, double radius) {
        Vec3 p = GunGeometry.point(profile, part);
        // A part with no known point is never near.
        return p != null && main.toLocal(off.pos()).m_82554_(p) < radius;
    }

    private static double grabRadius() {
        return SolleLioConfig.CLIENT.grabRadius.get();
    }

    private static double insertRadius() {
        return SolleLioConfig.CLIENT.insertRadius.get();
    }

    // ---- magazine ----

    private static void pullMag(LocalPlayer p) {
        GunGeometry geo = GunGeometry.captured(profile.gunId());
        hold = null;
        // Both frames share the origin o, so hold is the inverse off frame times the main frame
        // times magToGun, keeping the magazine's pose relative to the gun at the moment of the
        // pull.
        if (geo != null && geo.magToGun() != null) {
            // Latch the mag in the hand exactly as it sits relative to the gun.
            Vec3 o = off.pos();
            hold = new Matrix4f(off.frame(o)).invert().mul(main.frame(o)).mul(geo.magToGun());
        }
        held = Held.OLD_MAG;
        // The pulled magazine counts as loaded if the gun still reported ammo.
        heldLoaded = ammo() > 0;
        send(GunActionPacket.Action.MAG_OUT, 0);
        // Shows the magazine as out at once while the server catches up.
        magOutOverride = true;
        magOutOverrideUntil = Util.m_137550_() + OVERRIDE_MS;
        GunSounds.play(p, gun, GunSounds.Kind.MAG_OUT, off.pos());
        haptic(InteractionHand.OFF_HAND, 0.06f, 0.7f);
        haptic(InteractionHand.MAIN_HAND, 0.04f, 0.4f);
    }

    /** Gun-button magazine release: drops the magazine from the well. */
    private static void dropMagFromGun(LocalPlayer p) {
        GunGeometry geo = GunGeometry.captured(profile.gunId());
        // World position of the well, falling back to the main hand's origin if the gun has no MAG
        // point.
        Vec3 well = main.toWorld(pointOr(GunGeometry.Part.MAG, Vec3.f_82478_));
        DroppedObjects.dropMag(gun, profile, geo == null ? null : geo.magToGun(),
                main, ammo() > 0, mainVelocity.m_82549_(main.up().m_82490_(-0.03)));
        send(GunActionPacket.Action.MAG_OUT, 0);
        magOutOverride = true;
        magOutOverrideUntil = Util.m_137550_() + OVERRIDE_MS;
        GunSounds.play(p, gun, GunSounds.Kind.MAG_OUT, well);
        haptic(InteractionHand.MAIN_HAND, 0.05f, 0.6f);
    }

    private static void takeFromBelt(LocalPlayer p) {
        // Magazine guns hand out a loaded magazine; other guns hand out rounds, refused with a
        // buzz if already full.
        if (profile.style() == ReloadStyle.MAGAZINE) {
            held = Held.FRESH_MAG;
            heldLoaded = true;
            hold = freshHold();
        } else {
            if (ammo() >= profile.capacity()) {
                haptic(InteractionHand.OFF_HAND, 0.03f, 0.2f);
                return;
            }
            held = Held.ROUNDS;
            // Revolvers take a full cylinder, every other style one round.
            heldRounds = profile.style() == ReloadStyle.REVOLVER ? profile.capacity() : 1;
            hold = null;
        }
        GunSounds.playVanilla(p, GunSounds.Kind.BELT, off.pos());
        haptic(InteractionHand.OFF_HAND, 0.05f, 0.6f);
    }

    /** Holds a belt magazine with its mesh centre at the hand. */
    @Nullable
    private static Matrix4f freshHold() {
        GunGeometry geo = GunGeometry.captured(profile.gunId());
        // Without captured magazine geometry, no hold pose is built.
        if (geo == null || geo.magToGun() == null || geo.magBounds == null) {
            return null;
        }
        Vec3 c = GunGeometry.center(geo.magToGun(), geo.magBounds);
        // Moves the mesh centre to the hand origin, raised 0.01 so it sits slightly above.
        return new Matrix4f()
                .translate((float) -c.f_82479_, (float) (-c.f_82480_ + 0.01), (float) -c.f_82481_)
                .mul(geo.magToGun());
    }

    private static void stow(LocalPlayer p) {
        // Stowing sends nothing to the server; the item simply leaves the hand.
        held = Held.NONE;
        hold = null;
        GunSounds.playVanilla(p, GunSounds.Kind.BELT, off.pos());
        haptic(InteractionHand.OFF_HAND, 0.03f, 0.4f);
    }

    // ---- drop / seat ----

    /** Lets go of whatever the off hand holds. */
    private static void dropHeld(LocalPlayer p) {
        // Magazines are dropped with their hold pose and the off hand's velocity; rounds are
        // capped at six visible.
        if (held == Held.OLD_MAG || held == Held.FRESH_MAG) {
            if (off != null) {
                DroppedObjects.dropHeldMag(gun, profile, hold, off, heldLoaded, offVelocity);
            }
        } else if (held == Held.ROUNDS && off != null && profile != null) {
            DroppedObjects.dropRounds(profile, off, Math.min(heldRounds, 6), offVelocity, false);
        } else if (held == Held.HANDLE) {
            // releaseHandle clears held itself, so this branch returns early.
            releaseHandle(p);
            return;
        }
        held = Held.NONE;
        hold = null;
    }

    private static void startSeat(LocalPlayer p) {
        seatStart = Util.m_137550_();
        // MAG_IN is sent when seating starts; held stays FRESH_MAG until finishSeat.
        send(GunActionPacket.Action.MAG_IN, 0);
        magOutOverride = false;
        magOutOverrideUntil = Util.m_137550_() + OVERRIDE_MS;
        haptic(InteractionHand.OFF_HAND, 0.04f, 0.5f);
    }

    private static void finishSeat(LocalPlayer p) {
        seatStart = -1;
        held = Held.NONE;
        hold = null;
        GunSounds.play(p, gun, GunSounds.Kind.MAG_IN, main.pos());
        haptic(InteractionHand.OFF_HAND, 0.08f, 1.0f);
        haptic(InteractionHand.MAIN_HAND, 0.08f, 0.9f);
    }

    // ---- rounds ----

    private static boolean canLoadRounds() {
        // Full guns refuse; guns whose action opens also need it open.
        if (ammo() >= profile.capacity()) {
            return false;
        }
        return !profile.style().opensAction() || actionOpen();
    }

    private static void insertRounds(LocalPlayer p) {
        // Capacity 6, ammo 4 and 6 held gives n of 2; at least one round is always requested.
        int n = Math.min(heldRounds, profile.capacity() - ammo());
        send(GunActionPacket.Action.ADD_ROUNDS, Math.max(1, n));
        held = Held.NONE;
        GunSounds.play(p, gun, GunSounds.Kind.ROUND_IN, off.pos());
        haptic(InteractionHand.OFF_HAND, 0.05f, 0.8f);
        haptic(InteractionHand.MAIN_HAND, 0.03f, 0.5f);
    }

    // ---- action open / close ----

    private static void openAction(LocalPlayer p) {
        // Ammo before opening; break-action guns eject at least capacity casings, so a two-shot
        // gun with no ammo still throws two.
        int spent = ammo();
        send(GunActionPacket.Action.OPEN_ACTION, 0);
        openOverride = true;
        openOverrideUntil = Util.m_137550_() + OVERRIDE_MS;
        // Restarts the open ramp and the flick guard.
        openChangedAt = Util.m_137550_();
        GunSounds.play(p, gun, GunSounds.Kind.OPEN, main.pos());
        int fired = Math.max(spent, profile.style() == ReloadStyle.BREAK_ACTION ? profile.capacity() : 0);
        if (fired > 0) { // ejected casings, visual only
            DroppedObjects.dropRounds(profile, main, Math.min(fired, 6),
                    mainVelocity.m_82520_(0, -0.02, 0), true);
            GunSounds.play(p, gun, GunSounds.Kind.EJECT, main.pos());
        }
        haptic(InteractionHand.MAIN_HAND, 0.06f, 0.7f);
    }

    private static void closeAction(LocalPlayer p) {
        send(GunActionPacket.Action.CLOSE_ACTION, 0);
        openOverride = false;
        openOverrideUntil = Util.m_137550_() + OVERRIDE_MS;
        // Same bookkeeping as openAction, with the override set to closed.
        openChangedAt = Util.m_137550_();
        GunSounds.play(p, gun, GunSounds.Kind.CLOSE, main.pos());
        haptic(InteractionHand.MAIN_HAND, 0.07f, 0.9f);
    }

    // ---- rack ----

    private static void grabHandle(LocalPlayer p) {
        held = Held.HANDLE;
        // Grab point in main-hand space; tickRack measures pulls from here.
        rackGrab = main.toLocal(off.pos());
        rackBack = false;
        rackStart = Util.m_137550_();
        rackPull = 0;
        rackNotch = 0;
        rackReleasedAt = -1;
        String type = profile.type();
        // Pump guns 0.09 m, pistols 0.045, snipers 0.08, SMGs 0.055, anything else 0.065.
        rackTravel = profile.isPumpAction() ? 0.09f
                : "pistol".equals(type) ? 0.045f
                : "sniper".equals(type) ? 0.08f
                : "smg".equals(type) ? 0.055f : 0.065f;
        haptic(InteractionHand.OFF_HAND, 0.04f, 0.5f);
    }

    private static void tickRack(LocalPlayer p) {
        Vec3 back = GunGeometry.backAxis(profile);
        // Splits the offset into depth along the back axis and distance off that axis.
        Vec3 pos = main.toLocal(off.pos()).m_82546_(rackGrab);
        double along = pos.m_82526_(back);
        double across = pos.m_82546_(back.m_82490_(along)).m_82553_();
        rackPull = (float) Mth.m_14008_(along, 0, rackTravel);

        // Detent ticks along the pull.
        int notch = (int) (rackPull / 0.012f);
        if (notch != rackNotch) {
            rackNotch = notch;
            haptic(InteractionHand.OFF_HAND, 0.01f, 0.25f);
        }

        // Dragging off-axis or holding the handle too long lets go.
        if (across > 0.15 || Util.m_137550_() - rackStart > 4000) {
            releaseHandle(p);
            return;
        }
        // Reaching 85 percent, for example 0.05525 of 0.065, marks the handle back; non-manual
        // guns release at once, while manual guns must be pushed back to 30 percent first.
        if (!rackBack && rackPull >= rackTravel * 0.85f) {
            rackBack = true;
            GunSounds.play(p, gun, profile.isPumpAction() ? GunSounds.Kind.PUMP_BACK : GunSounds.Kind.RACK_BACK, off.pos());
            haptic(InteractionHand.OFF_HAND, 0.04f, 0.8f);
            haptic(InteractionHand.MAIN_HAND, 0.03f, 0.5f);
            if (!profile.isManualAction()) {
                releaseHandle(p);
            }
        } else if (rackBack && profile.isManualAction() && rackPull <= rackTravel * 0.3f) {
            releaseHandle(p);
        }
    }

    private static void releaseHandle(LocalPlayer p) {
        held = Held.NONE;
        // Manual guns animate from the current depth, others from full travel.
        rackReleasedFrom = profile.isManualAction() ? rackPull : rackTravel;
        rackReleasedAt = Util.m_137550_();
        // Only a pull that reached the back position chambers a round.
        if (rackBack) {
            chamber(p, true);
        }
        rackBack = false;
    }

    /** The gun has a chamber, it is empty, and rounds remain. */
    private static boolean needsChamber() {
        return profile.hasChamber() && !IGun.getIGunOrNull(gun).hasBulletInBarrel(gun) && ammo() > 0;
    }

    private static void chamber(LocalPlayer p, boolean racked) {
        send(GunActionPacket.Action.CHAMBER, 0);
        GunSounds.Kind sound = profile.isPumpAction() ? GunSounds.Kind.PUMP_FORWARD : GunSounds.Kind.RACK_FORWARD;
        GunSounds.play(p, gun, sound, main.pos());
        if (!racked) {
            // Chambered by button: animate the slide running forward.
            rackReleasedFrom = rackTravel > 0 ? rackTravel : 0.04f;
            rackReleasedAt = Util.m_137550_();
        }
        haptic(InteractionHand.MAIN_HAND, 0.07f, 1.0f);
        if (racked) {
            haptic(InteractionHand.OFF_HAND, 0.05f, 0.8f);
        }
    }

    // ---- calibration ----

    private static void calibrate(LocalPlayer p, GunGeometry.Part part) {
        // Stores the off hand's position in main-hand space as this gun's point for the part.
        Calibration.set(profile.gunId(), part, main.toLocal(off.pos()));
        String key = switch (part) {
            case MAG -> "vrmagreload.calibration.mag";
            case RACK -> "vrmagreload.calibration.rack";
            case PORT -> "vrmagreload.calibration.port";
        };
        p.m_5661_(Component.m_237110_(key, gunName()), true);
        haptic(InteractionHand.OFF_HAND, 0.1f, 1.0f);
    }

    /** Command form of the calibration binds. */
    static boolean calibrateFromCommand(LocalPlayer p, GunGeometry.Part part) {
        if (!active || main == null || off == null) {
            return false;
        }
        // Mirrors tick's choice of calibration part.
        if (part == GunGeometry.Part.MAG && profile.style() != ReloadStyle.MAGAZINE) {
            part = GunGeometry.Part.PORT; // non-magazine guns calibrate the port instead
        }
        calibrate(p, part);
        return true;
    }

    static boolean resetFromCommand(LocalPlayer p) {
        // Needs only a profile, not an active controller.
        if (profile == null) {
            return false;
        }
        Calibration.reset(profile.gunId());
        p.m_5661_(Component.m_237110_("vrmagreload.calibration.reset", gunName()), true);
        return true;
    }

    private static Component gunName() {
        return gun.m_41786_();
    }

    // ---- plumbing ----

    private static int ammo() {
        IGun i = IGun.getIGunOrNull(gun);
        // Non-gun stacks count as empty.
        return i == null ? 0 : i.getCurrentAmmoCount(gun);
    }

    private static Vec3 pointOr(GunGeometry.Part part, Vec3 fallback) {
        Vec3 p = GunGeometry.point(profile, part);
        return p == null ? fallback : p;
    }

    private static void send(GunActionPacket.Action action, int rounds) {
        // Every action carries the current gun's id.
        SolleLioNetwork.CHANNEL.sendToServer(new GunActionPacket(action, profile.gunId(), rounds));
    }

    private static void haptic(InteractionHand hand, float seconds, float strength) {
        // Scales each pulse by the configured haptic strength.
        VRCompat.haptic(hand, seconds, strength * SolleLioConfig.CLIENT.hapticStrength.get().floatValue());
    }
}
