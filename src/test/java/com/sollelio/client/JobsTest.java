/*
 * Drives one shared example session with newline-separated scripts of commands: hand and head
 * positions, key presses, ticks, renders, config changes and chat. Each test then checks the
 * printed log or the state afterwards: the held gun, its ammo and chamber, dropped objects and the
 * reload controller. The session starts once in load and is reused by every test, so state carries
 * from one test to the next. Most tests therefore open their first script with Play.VR, and
 * defaults puts the options back after each test. The helpers build the common reload script, sum
 * rendered vertices from the log and compare vectors within a tolerance.
 */
package com.sollelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollelio.gun.GunProfile;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.BedrockGunModel;
import com.taczvr.TaczVRConfig;
import com.taczvr.client.GunPoseSolver;
import com.taczvr.client.VrGunController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job of the mod, driven through the example session. */
class JobsTest {
    /**
     * The gun hand sits at (0, 1.2, -0.35) after Play.VR, so (0, 1.10, -0.34) is that hand plus
     * the pistol's default magazine point (0, -0.10, 0.01). The tick lets the move register.
     */
    private static final String AT_MAG = "off 0 1.10 -0.34\ntick\n";
    /**
     * Level with the waist at (0, 1, 0) and 0.2 to its side: the spot the tests draw fresh
     * magazines, rounds and loaders from.
     */
    private static final String AT_BELT = "off 0.2 1.0 0\ntick\n";

    /**
     * Static because load is static; the calibration file these tests read back is written here.
     */
    @TempDir
    static Path config;
    static Play play;
    /**
     * Log of the first start, kept for loadsLikeForge.
     */
    static String started;

    @BeforeAll
    static void load() {
        play = new Play(Path.of("example/gunpack"), config);
        started = play.run("mod vivecraft\nmod taczvr\nstart\n");
    }

    @AfterEach
    void defaults() {
        Play.defaults();
    }

    @Test
    void loadsLikeForge() {
        assertTrue(started.contains("[forge] constructed com.sollelio.SolleLioMod for mod vrmagreload"));
        assertTrue(started.contains("[forge] CLIENT config registered\n[forge] COMMON config registered"));
        assertTrue(started.contains("server channels [vrmagreload:main]"));
        for (String key : List.of("grab", "calibrate_load", "calibrate_rack", "calibrate_reset")) {
            assertTrue(started.contains("[forge] key mapping key.vrmagreload." + key), key);
        }
        assertTrue(started.contains("[vivecraft] interact module vrmagreload:hands_on_reload"));
        assertTrue(started.contains("[resources] reloaded 1 listener(s)"));
        // Splitting on "[mixin]" gives one more piece than there are matches, so this asserts
        // exactly four mixin lines.
        assertEquals(4, started.split("\\[mixin]").length - 1);
        // Each calibrate command reports on the action bar under the gun's display name.
        String out = play.run(Play.VR + "hold example:pistol 5\ntick\nsay /sollelio calibrate rack\n"
                + "say /sollelio calibrate port\nsay /sollelio calibrate reset\n");
        assertTrue(out.contains("[action bar] Slide / bolt of Example Pistol set to your off hand"));
        assertTrue(out.contains("[action bar] Loading port of Example Pistol set to your off hand"));
        assertTrue(out.contains("[action bar] Calibration of Example Pistol reset"));
    }

    @Test
    void magazineReloadByHand() throws Exception {
        // The full hand-driven reload is kept in the example's own session script.
        String out = play.run(Files.readString(Path.of("example/session.txt")));
        assertTrue(out.contains("action=MAG_OUT") && out.contains("action=MAG_IN"));
        assertEquals(16, Play.ammo());
        assertTrue(Play.chambered());
        assertFalse(GunProfile.isOpen(Play.gun()));
        // Only the magazine pulled out has been dropped.
        assertEquals(1, DroppedObjects.ALL.size());
        assertEquals(ReloadController.Held.NONE, ReloadController.held);
    }

    @Test
    void manualActionNeedsPullThenPush() {
        // With manual bolt cycling on, the shot leaves the chamber empty and does not take the
        // next round: still 5 in the magazine.
        play.run(Play.VR + "hold example:sniper 5 chambered\nshoot\ntick 3\n");
        assertFalse(Play.chambered());
        assertEquals(5, Play.ammo());
        // The off hand takes the handle at z -0.35 and moves 0.09 toward the body to -0.26. That
        // is the pull, which by itself does not chamber.
        play.run("off 0.05 1.25 -0.35\ntick\npress grab\ntick\noff 0.05 1.25 -0.26\ntick\n");
        assertEquals(ReloadController.Held.HANDLE, ReloadController.held);
        assertFalse(Play.chambered());
        // Pushing back out to -0.35 finishes the cycle and chambers one of the 5 rounds, leaving
        // 4.
        play.run("off 0.05 1.25 -0.35\ntick\n");
        assertTrue(Play.chambered());
        assertEquals(4, Play.ammo());
        // With manualBoltCycling off, the shot chambers by itself and takes another round: 4
        // becomes 3.
        play.run("shoot\nconfig manualBoltCycling false\ntick\n");
        assertTrue(Play.chambered());
        assertEquals(3, Play.ammo());
    }

    @Test
    void gunButtonReleasesSlideThenMagazineAndOpensRevolvers() {
        // The first press closes the slide on the unchambered pistol, moving one of the 10 rounds
        // into the chamber.
        play.run(Play.VR + "hold example:pistol 10\ntick\npress reload\ntick\n");
        assertTrue(Play.chambered());
        assertEquals(9, Play.ammo());
        // The second press releases the magazine, so the gun is empty and open and the magazine is
        // dropped.
        play.run("press reload\ntick\n");
        assertEquals(0, Play.ammo());
        assertTrue(GunProfile.isOpen(Play.gun()));
        assertEquals(1, DroppedObjects.ALL.size());
        // On a revolver the same key toggles the cylinder: the first press opens it and the next
        // closes it.
        play.run("hold example:revolver 6\ntick\npress reload\ntick\n");
        assertTrue(GunProfile.isOpen(Play.gun()));
        play.run("press reload\ntick\n");
        assertFalse(GunProfile.isOpen(Play.gun()));
        // A pump has nothing to release, so the press only buzzes the main hand and the 3 rounds
        // stay.
        assertTrue(play.run("hold example:pump 3\ntick\npress reload\ntick\n").contains("[haptic] MAIN_HAND 0.03s amplitude 0.20"));
        assertEquals(3, Play.ammo());
    }

    @Test
    void revolverOpensLoadsASpeedloaderAndFlicksShut() {
        // The revolver's loading port for the gun hand at its Play.VR spot.
        String port = "off -0.02 1.24 -0.39\ntick\n";
        play.run(Play.VR + "hold example:revolver 0\ntick\n" + port + "press grab\ntick\n");
        assertTrue(GunProfile.isOpen(Play.gun()));
        // A loader taken from the belt and brought to the open port fills all 6 chambers.
        play.run(AT_BELT + "press grab\ntick\n" + port);
        assertEquals(6, Play.ammo());
        // After eight ticks the gun hand is turned 40 in its last axis, the flick that closes the
        // cylinder.
        play.run("tick 8\nmain 0 1.2 -0.35 0 0 40\ntick\n");
        assertFalse(GunProfile.isOpen(Play.gun()));
        String breech = "off 0 1.24 -0.42\ntick\n";
        int dropped = DroppedObjects.ALL.size();
        // The main hand is set back unturned before the next gun. Opening the break action adds
        // two dropped objects.
        play.run("main 0 1.2 -0.35\nhold example:double_barrel 0\ntick\n" + breech + "press grab\ntick\n");
        assertTrue(GunProfile.isOpen(Play.gun()));
        assertEquals(dropped + 2, DroppedObjects.ALL.size());
        // Two single rounds, each taken from the belt and put in at the breech, load 2.
        play.run(AT_BELT + "press grab\ntick\n" + breech + AT_BELT + "press grab\ntick\n" + breech);
        assertEquals(2, Play.ammo());
        // With both barrels loaded, a grab at the breech closes the gun.
        play.run("press grab\ntick\n");
        assertFalse(GunProfile.isOpen(Play.gun()));
    }

    @Test
    void shellsGoInOneByOneUntilFull() {
        // One shell from the belt put in at the port (0, 1.14, -0.45) takes the pump from 5 to 6.
        play.run(Play.VR + "hold example:pump 5\ntick\n" + AT_BELT + "press grab\ntick\noff 0 1.14 -0.45\ntick\n");
        assertEquals(6, Play.ammo());
        // At 6 the belt gives nothing: the hand stays empty and only the off hand buzzes.
        String out = play.run(AT_BELT + "press grab\ntick\n");
        assertEquals(ReloadController.Held.NONE, ReloadController.held);
        assertTrue(out.contains("[haptic] OFF_HAND 0.03s amplitude 0.20"));
    }

    @Test
    void roundsComeFromTheInventoryWithoutInfiniteMags() {
        // With infinite magazines off, 20 rounds are given and 17 are loaded, leaving 3 in the
        // inventory. The old magazine's 5 rounds land as one stack of 5 on the ground.
        String out = play.run("config infiniteMags false\n" + Play.VR + "hold example:pistol 5\ngive 20\ntick\n"
                + reload(AT_MAG) + "state\n");
        assertEquals(17, Play.ammo());
        List<ItemStack> ground = play.session.server.m_9236_().itemsOnGround;
        assertEquals(1, ground.size());
        assertEquals(5, ground.get(0).m_41613_());
        assertTrue(out.contains("inventory ammo 3,"));
        // In creative the pistol reloads to 17 from no rounds at all.
        play.run("gamemode creative\nhold example:pistol 0\ntick\n" + reload(AT_MAG));
        assertEquals(17, Play.ammo());
        // The rifle's well is at (0, 1.09, -0.48). From a dummy reserve of 40, the reload takes 30
        // and leaves 10.
        out = play.run("gamemode survival\nhold example:rifle 0 dummy 40\ntick\n" + reload("off 0 1.09 -0.48\ntick\n") + "state\n");
        assertEquals(30, Play.ammo());
        assertTrue(out.contains("dummy reserve 10"));
    }

    /** The magazine out at the well, a fresh one from the belt, seated at the well. */
    private static String reload(String well) {
        // Needs the gun already held and the off hand free. Four ticks follow the final move to
        // the well.
        return well + "press grab\ntick\n" + AT_BELT + "press grab\ntick\n" + well + "tick 4\n";
    }

    @Test
    void serverRefusesToFireOpenActionsUntilAReloadClosesThem() {
        String port = "off -0.02 1.24 -0.39\ntick\n";
        // The revolver is loaded to 6 but still open, so the shot is refused on the server.
        String out = play.run(Play.VR + "hold example:revolver 0\ntick\n" + port + "press grab\ntick\n" + AT_BELT
                + "press grab\ntick\n" + port + "shoot\n");
        assertEquals(6, Play.ammo());
        assertTrue(out.contains("[server] refused to fire"));
        // A grab at the port, where the hand still is, closes the cylinder and the next shot
        // fires.
        assertTrue(play.run("press grab\ntick\nshoot\n").contains("[server] fired"));
        // The grab opens the cylinder again. With VR off, the plain reload key must leave it
        // closed.
        play.run("press grab\ntick\nvr off\ntick\ngive 6\npress reload\n");
        assertFalse(GunProfile.isOpen(Play.gun()));
    }

    @Test
    void taczReloadIsCancelledOnlyWhileHandsOnReloadIsActive() {
        // In VR, TaCZ's own reload is cancelled, so the 2 rounds stay although 10 are in the
        // inventory.
        String out = play.run(Play.VR + "hold example:pump 2\ngive 10\ntick\npress reload\ntick\n");
        assertTrue(out.contains("[tacz] reload cancelled"));
        assertEquals(2, Play.ammo());
        // Out of VR, TaCZ reloads normally and takes the pump to 6.
        play.run("vr off\ntick\npress reload\n");
        assertEquals(6, Play.ammo());
    }

    @Test
    void calibrationIsStoredPerGunAndReset() throws Exception {
        // The reset in finally keeps a failed check from leaving pistol calibration in the shared
        // file for later tests.
        try {
            calibrateAndReset();
        } finally {
            Calibration.reset(new ResourceLocation("example", "pistol"));
        }
    }

    private void calibrateAndReset() throws Exception {
        // Off hand minus gun hand is (0.012, -0.0696, 0.0167), saved rounded as
        // [0.012,-0.07,0.017].
        String out = play.run(Play.VR + "hold example:pistol 5\noff 0.012 1.1304 -0.3333\ntick\n"
                + "say /sollelio calibrate mag\npress calibrate_rack\ntick\n");
        assertTrue(out.contains("[action bar] Magazine well of Example Pistol set to your off hand"));
        Path file = config.resolve("vrmagreload-calibration.json");
        JsonObject pistol = JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("example:pistol");
        assertEquals("[0.012,-0.07,0.017]", pistol.get("mag").toString());
        assertTrue(pistol.has("rack"));
        Vec3 mag = GunGeometry.point(GunProfile.of(Play.gun()), GunGeometry.Part.MAG);
        // In memory the point keeps the unrounded -0.0696.
        assertEquals(-0.0696, mag.f_82480_, 1e-3);
        play.run("say /sollelio calibrate reset\n");
        assertFalse(JsonParser.parseString(Files.readString(file)).getAsJsonObject().has("example:pistol"));
        // Out of VR the command only answers in chat.
        out = play.run("vr off\ntick\nsay /sollelio calibrate mag\n");
        assertTrue(out.contains("[chat] Hold a gun in VR with your off hand on the part to calibrate"));
    }

    @Test
    void theModelGivesThePartsAndShowsTheReload() {
        play.run(Play.VR + "hold example:pistol 5 chambered\ntick\nrender\n");
        GunGeometry geo = GunGeometry.captured(new ResourceLocation("example", "pistol"));
        // The parts are read from the rendered model, not the defaults: magazine (0, -0.081,
        // 0.0125), slide (0, 0.0625, 0.025).
        assertVec(0, -0.081, 0.0125, geo.magCenter);
        assertVec(0, 0.0625, 0.025, geo.rack);
        BedrockGunModel model = TimelessAPI.getGunDisplay(Play.gun()).orElseThrow().getGunModel();
        float slide = model.drawn.get("slide").z;
        assertTrue(model.drawn.containsKey("magazine"));
        // (0, 1.2625, -0.325) is the gun hand plus the slide point. Moving 0.02 to z -0.305 draws
        // the slide 0.02 back.
        play.run("off 0 1.2625 -0.325\ntick\npress grab\ntick\noff 0 1.2625 -0.305\ntick\nrender\n");
        assertEquals(0.02, model.drawn.get("slide").z - slide, 2e-3);
        // (0, 1.119, -0.3375) is the gun hand plus the magazine centre. Pulling the magazine there
        // stops it being drawn in the gun.
        play.run("press grab\ntick\noff 0 1.119 -0.3375\ntick\npress grab\ntick\nrender\n");
        assertFalse(model.drawn.containsKey("magazine"));
        // Opens the gun, renders, then renders again three ticks later, when the swing-out shows.
        String open = "tick\npress grab\ntick\nrender\ntick 3\nrender\n";
        play.run("hold example:revolver 0\noff -0.02 1.24 -0.39\n" + open);
        assertEquals(-0.05, TimelessAPI.getGunDisplay(Play.gun()).orElseThrow().getGunModel().drawn.get("cylinder").x, 2e-3);
        play.run("hold example:double_barrel 0\noff 0 1.24 -0.42\n" + open);
        assertEquals(-0.375, TimelessAPI.getGunDisplay(Play.gun()).orElseThrow().getGunModel().drawn.get("barrels").y, 2e-3);
    }

    @Test
    void worldRenderingDrawsHintsPouchesHeldAndDroppedMags() {
        String out = play.run(Play.VR + "hold example:pistol 5 chambered\noff 0 1.119 -0.3375\ntick\nrender\n");
        // A render with the off hand at the magazine well draws 24 hint vertices after particles.
        assertEquals(24, drawn(out, "AFTER_PARTICLES"));
        // The off hand near the belt draws pouches. A held magazine adds to them, and a dropped
        // one adds more again.
        int pouches = drawn(play.run("off -0.2 1.0 -0.04\ntick\nrender\n"), "AFTER_ENTITIES");
        assertTrue(pouches > 0);
        int held = drawn(play.run("press grab\ntick\nrender\n"), "AFTER_ENTITIES");
        assertTrue(held > pouches);
        assertTrue(drawn(play.run("press reload\ntick\nrender\n"), "AFTER_ENTITIES") > held);
        // A round for a rocket launcher is drawn with the gun pack's ammo texture.
        assertTrue(play.run("hold example:rocket 0\n" + AT_BELT + "press grab\ntick\nrender\n")
                .contains("entity example:textures/ammo/rocket.png"));
    }

    @Test
    void droppedMagazinesFallLandAndFade() {
        // With a one-second lifetime, the released magazine falls instead of landing at once.
        play.run("config droppedMagSeconds 1\n" + Play.VR + "hold example:pistol 5 chambered\ntick\npress reload\ntick\n");
        DroppedObjects.Dropped mag = DroppedObjects.ALL.get(0);
        assertFalse(mag.landed);
        String out = play.run("tick 12\n");
        assertTrue(mag.landed);
        // With the floor at 0, the magazine rests 0.03 above it after 12 ticks and makes a landing
        // sound.
        assertEquals(0.03, mag.pos.f_82480_, 1e-6);
        assertTrue(out.contains("[sound] minecraft:cue.f_11743_"));
        // Ten more ticks are enough for the one-second setting to remove it.
        play.run("tick 10\n");
        assertTrue(DroppedObjects.ALL.isEmpty());
    }

    @Test
    void soundsComeFromTheGunsFolderElseVanilla() {
        // The pistol has a magazine-out sound in its own folder.
        String out = play.run(Play.VR + "hold example:pistol 5 chambered\n" + AT_MAG + "press grab\ntick\n");
        assertTrue(out.contains("[gun sound] example:pistol/pistol_reload_magout"));
        // The rifle, whose well is at (0, 1.09, -0.48), has no such file and falls back to a
        // vanilla sound.
        out = play.run("hold example:rifle 5 chambered\noff 0 1.09 -0.48\ntick\npress grab\ntick\n");
        assertTrue(out.contains("[sound] minecraft:cue.f_11677_"));
    }

    @Test
    void vivecraftInteractGrabsOnlyWhenTheOffHandIsWanted() {
        // Vivecraft's interact is not taken while the off hand is away from the gun, and is taken
        // at the well, where it pulls the magazine.
        String out = play.run(Play.VR + "hold example:pistol 5 chambered\ntick\npress interact\n" + AT_MAG + "press interact\n");
        assertTrue(out.indexOf("off-hand interact not taken") < out.indexOf("off-hand interact taken"));
        assertTrue(GunProfile.isOpen(Play.gun()));
    }

    @Test
    void taczVrCompatButtonReloadTwoHandedPoseAndYielding() throws Exception {
        try {
            // The options are set back in finally so the shared session does not keep them.
            TaczVRConfig.CLIENT.buttonReload.set(true);
            play.run(Play.VR + "hold example:pistol 5 chambered\ntick\npress use\ntick\n");
            assertTrue(GunProfile.isOpen(Play.gun()));
            // With a two-handed pose set, the sniper's parts are not captured from its model.
            VrGunController.last = new GunPoseSolver.Pose(true);
            play.run("hold example:sniper 0\ntick\nrender\n");
            assertNull(GunGeometry.captured(new ResourceLocation("example", "sniper")));
        } finally {
            TaczVRConfig.CLIENT.buttonReload.set(false);
            VrGunController.last = null;
        }
        // While the off hand holds a magazine, TaCZ VR is told its magazine module is inactive and
        // the off hand is busy.
        assertTrue(play.run("hold example:pistol 5 chambered\n" + AT_BELT + "press grab\ntick\nstate\n")
                .contains("[taczvr] magazine module active false, off hand free false"));
        // With VR off, both report true.
        assertTrue(play.run("vr off\ntick\nstate\n").contains("[taczvr] magazine module active true, off hand free true"));
    }

    @Test
    void everyClientOptionChangesTheOutcome() {
        String pistol = Play.VR + "hold example:pistol 5 chambered\ntick\n";
        // Each line turns one option away from its default and checks that the outcome changes.
        play.run("config enabled false\n" + pistol);
        assertFalse(ReloadController.isActive());
        play.run("config enabled true\nconfig blockButtonReload false\n" + pistol);
        assertFalse(ReloadController.blocksTaczReload());
        play.run("config buttonMagRelease false\n" + pistol + "press reload\ntick\n");
        assertFalse(GunProfile.isOpen(Play.gun()));
        play.run("config buttonSlideRelease false\n" + Play.VR + "hold example:pistol 5\ntick\npress reload\ntick\n");
        assertFalse(Play.chambered());
        play.run("config manualBoltCycling false\nhold example:sniper 5\ntick\n");
        assertFalse(ReloadController.suppressAutoBolt());
        play.run("config flickToClose false\nhold example:revolver 6\ntick\npress reload\ntick 9\nmain 0 1.2 -0.35 0 0 40\ntick\n");
        assertTrue(GunProfile.isOpen(Play.gun()));
        Play.defaults();
        play.run(pistol + "render\nconfig autoDetectGunParts false\n");
        // With auto-detect off, the default magazine point (0, -0.10, 0.01) is used instead of the
        // captured one.
        assertVec(0, -0.10, 0.01, GunGeometry.point(GunProfile.of(Play.gun()), GunGeometry.Part.MAG));
        // Auto-detect is still off, so the off hand at z -0.29 is 0.05 from the well at -0.34.
        // That is outside a grab radius of 0.03, so nothing is pulled.
        play.run("config grabRadius 0.03\n" + pistol + "off 0 1.10 -0.29\ntick\npress grab\ntick\n");
        assertFalse(GunProfile.isOpen(Play.gun()));
        Play.defaults();
        // After the magazine swap the new one is let go at z -0.30, about 0.04 from the well. That
        // is outside an insert radius of 0.02, so the gun stays at 0.
        play.run("config insertRadius 0.02\n" + pistol + AT_MAG + "press grab\ntick\n" + AT_BELT + "press grab\ntick\n"
                + "off 0 1.10 -0.30\ntick 4\n");
        assertEquals(0, Play.ammo());
        Play.defaults();
        assertEquals(0, drawn(play.run("config showBeltMags false\n" + pistol + "off -0.2 1.0 -0.04\ntick\nrender\n"),
                "AFTER_ENTITIES"));
        assertEquals(0, drawn(play.run("config showHints false\n" + AT_MAG + "render\n"), "AFTER_PARTICLES"));
        assertFalse(play.run("config hapticStrength 0\n" + pistol + "press reload\ntick\n").contains("[haptic]"));
        play.run("config droppedMagSeconds 0\n" + pistol + "press reload\ntick\n");
        assertTrue(DroppedObjects.ALL.isEmpty());
    }

    /** Vertices a render stage drew, from the last line the example printed for it. */
    private static int drawn(String out, String stage) {
        Matcher m = Pattern.compile("\\[render] " + stage + ": (.*)").matcher(out);
        int total = 0;
        while (m.find()) {
            total = 0;
            Matcher n = Pattern.compile("=(\\d+)").matcher(m.group(1));
            while (n.find()) total += Integer.parseInt(n.group(1));
        }
        return total;
    }

    /**
     * Each axis must match within 0.001. f_82479_, f_82480_ and f_82481_ are Vec3's x, y and z.
     */
    static void assertVec(double x, double y, double z, Vec3 v) {
        assertEquals(x, v.f_82479_, 1e-3);
        assertEquals(y, v.f_82480_, 1e-3);
        assertEquals(z, v.f_82481_, 1e-3);
    }
}
