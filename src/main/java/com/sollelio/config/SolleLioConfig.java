/*
 * Holds the mod's settings as two Forge config specs: a client one with the hands-on reload
 * controls, reach distances, belt position and feedback options, and a common one with a single
 * ammo-use switch. A static initializer builds each spec once by handing a fresh builder to the
 * matching holder's constructor. That constructor defines every key and keeps the typed value
 * handles that other code reads. The paired CLIENT/CLIENT_SPEC and COMMON/COMMON_SPEC come from
 * the same build, so each value handle belongs to the spec beside it.
 */
package com.sollelio.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class SolleLioConfig {

    private SolleLioConfig() {}

    public static final Client CLIENT;
    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final Common COMMON;
    public static final ForgeConfigSpec COMMON_SPEC;

    static {
        // configure passes the builder to Client's constructor, then builds the spec from whatever
        // that constructor defined, returning the instance on the left and the finished spec on
        // the right.
        Pair<Client, ForgeConfigSpec> client = new ForgeConfigSpec.Builder().configure(Client::new);
        CLIENT = client.getLeft();
        CLIENT_SPEC = client.getRight();

        // A separate builder is used here so the common keys end up in their own spec rather than
        // being appended to the client one.
        Pair<Common, ForgeConfigSpec> common = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = common.getLeft();
        COMMON_SPEC = common.getRight();
    }

    /**
     * Stored by constant name through defineEnum, so renaming a constant would leave saved values
     * that no longer match any constant.
     */
    public enum BeltMode { ANYWHERE_ON_BELT, OFF_HAND_HIP, FRONT_POUCH }

    /**
     * Holds one typed handle per client setting; read values through these handles after the spec
     * has loaded.
     */
    public static final class Client {
        public final ForgeConfigSpec.BooleanValue enabled;
        public final ForgeConfigSpec.BooleanValue blockButtonReload;
        public final ForgeConfigSpec.BooleanValue buttonMagRelease;
        public final ForgeConfigSpec.BooleanValue buttonSlideRelease;
        public final ForgeConfigSpec.BooleanValue manualBoltCycling;
        public final ForgeConfigSpec.BooleanValue flickToClose;
        public final ForgeConfigSpec.BooleanValue autoDetectGunParts;
        public final ForgeConfigSpec.DoubleValue grabRadius;
        public final ForgeConfigSpec.DoubleValue insertRadius;
        public final ForgeConfigSpec.EnumValue<BeltMode> beltMode;
        public final ForgeConfigSpec.DoubleValue beltDrop;
        public final ForgeConfigSpec.BooleanValue showBeltMags;
        public final ForgeConfigSpec.BooleanValue showHints;
        public final ForgeConfigSpec.DoubleValue hapticStrength;
        public final ForgeConfigSpec.IntValue droppedMagSeconds;

        Client(ForgeConfigSpec.Builder b) {
            // Every key below is nested under the vr_reload section, for example
            // vr_reload.grabRadius; the pop at the end must pair with this push or later
            // definitions would land inside the section.
            b.push("vr_reload");
            enabled = b.comment("Use hands-on reloading for TaCZ guns while playing in VR.")
                    .define("enabled", true);
            blockButtonReload = b.comment("Stop the TaCZ reload button (A) from doing an instant reload in VR.",
                            "The button becomes your 'grab' button instead: press it with your off hand on the mag to pull it out.")
                    .define("blockButtonReload", true);
            buttonMagRelease = b.comment("Pressing the reload button while your off hand is NOT near anything drops the magazine",
                            "out of the gun, like a real magazine release button.")
                    .define("buttonMagRelease", true);
            buttonSlideRelease = b.comment("Pressing the reload button with a fresh mag in and an empty chamber releases the",
                            "slide / bolt catch so you don't have to rack it.")
                    .define("buttonSlideRelease", true);
            manualBoltCycling = b.comment("Bolt-action rifles and pump shotguns must be cycled by hand after every shot",
                            "(grab the bolt or pump, pull back, push forward) instead of cycling automatically.")
                    .define("manualBoltCycling", true);
            flickToClose = b.comment("Flick your gun hand to snap a revolver cylinder or break-action shut.")
                    .define("flickToClose", true);
            autoDetectGunParts = b.comment("Find the magazine, slide and bolt on each gun from its 3D model.",
                            "Turn off to only use the built-in positions and your calibrations.")
                    .define("autoDetectGunParts", true);
            // Default 0.12 m, with an allowed range of 0.03 to 0.4 m; values outside that range
            // fail the spec's range check.
            grabRadius = b.comment("How close (meters) your hand has to be to a part of the gun to grab it.")
                    .defineInRange("grabRadius", 0.12, 0.03, 0.4);
            // Kept separate from grabRadius, with a smaller default of 0.085 m, so inserting a
            // part needs closer contact than grabbing one.
            insertRadius = b.comment("How close (meters) a fresh magazine or round has to get to the gun to slide in.")
                    .defineInRange("insertRadius", 0.085, 0.02, 0.3);
            beltMode = b.comment("Where to reach for fresh magazines.",
                            "ANYWHERE_ON_BELT: anywhere around your waist. OFF_HAND_HIP: the hip on your off-hand side.",
                            "FRONT_POUCH: front of your belt.")
                    .defineEnum("beltMode", BeltMode.ANYWHERE_ON_BELT);
            // Measured downward from eye level. With the default of 0.62, a player whose eyes are
            // at 1.62 m would have the belt at about 1.0 m.
            beltDrop = b.comment("How far below your eyes your belt is (meters, at normal height). Raise it if you're tall.")
                    .defineInRange("beltDrop", 0.62, 0.3, 1.1);
            showBeltMags = b.comment("Show the spare magazines (or shells) on your belt when you reach for them.")
                    .define("showBeltMags", true);
            showHints = b.comment("Show a soft outline where to grab or insert when your hand is close.")
                    .define("showHints", true);
            // A scale from 0.0 to 1.0 with a default of full strength; per its own description, 0
            // switches vibration off.
            hapticStrength = b.comment("Controller vibration strength, 0 turns it off.")
                    .defineInRange("hapticStrength", 1.0, 0.0, 1.0);
            // Whole seconds from 0 to 120, default 10.
            droppedMagSeconds = b.comment("How long dropped magazines lie on the ground before fading away.")
                    .defineInRange("droppedMagSeconds", 10, 0, 120);
            b.pop();
        }
    }

    /**
     * Holds the single setting kept in the common spec, apart from the client-only controls above.
     */
    public static final class Common {
        public final ForgeConfigSpec.BooleanValue infiniteMags;

        Common(ForgeConfigSpec.Builder b) {
            // Uses the same vr_reload section name as Client, but in a different spec, so the keys
            // cannot collide.
            b.push("vr_reload");
            infiniteMags = b.comment("Fresh magazines from the belt are always full and never use up ammo items.",
                            "Turn off to make every magazine/round come out of your inventory ammo like normal TaCZ.")
                    .define("infiniteMags", true);
            b.pop();
        }
    }
}
