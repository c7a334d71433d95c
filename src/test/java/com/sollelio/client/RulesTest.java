/*
 * Checks the lower-level rules directly, mostly without scripts: the reload style for each gun,
 * that a capture taken far away leaves the default points, that a spectator gets no reload, the
 * belt zone in each mode, what the server refuses to change, and finding sounds after files
 * change. load copies the example gun pack into a temporary folder, so the sound test can delete
 * and add files without touching the example, and starts one session there. After each test every
 * option is set back.
 */
package com.sollelio.client;

import static com.sollelio.client.JobsTest.assertVec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollelio.client.vr.HandPose;
import com.sollelio.config.SolleLioConfig;
import com.sollelio.config.SolleLioConfig.BeltMode;
import com.sollelio.gun.GunProfile;
import com.sollelio.gun.ReloadStyle;
import com.sollelio.network.GunActionPacket;
import com.sollelio.network.GunActionPacket.Action;
import com.sollelio.server.ServerGunOps;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.builder.GunItemBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on. */
class RulesTest {
    @TempDir
    static Path dir;
    static Play play;

    @BeforeAll
    static void load() throws Exception {
        Path pack = dir.resolve("pack");
        try (Stream<Path> files = Files.walk(Path.of("example/gunpack"))) {
            // Files.walk lists a folder before its contents, and copying a folder makes an empty
            // one, so each file's folder already exists when the file is copied. The first entry
            // is the root, which creates pack.
            for (Path f : files.toList()) {
                Files.copy(f, pack.resolve(Path.of("example/gunpack").relativize(f).toString()));
            }
        }
        play = new Play(pack, dir.resolve("config"));
        // Starts the game and puts the player in VR once for the whole class.
        play.run(Play.VR);
    }

    @AfterEach
    void defaults() {
        Play.defaults();
    }

    private static ItemStack gun(String id, int ammo, boolean chambered) {
        // Builds a loose stack, held by nobody.
        return GunItemBuilder.create().setId(new ResourceLocation("example", id)).setAmmoCount(ammo)
                .setAmmoInBarrel(chambered).build();
    }

    @Test
    void reloadStyleFollowsTheGunData() {
        Map<String, ReloadStyle> styles = Map.of("pistol", ReloadStyle.MAGAZINE, "pump", ReloadStyle.SHELLS,
                "double_barrel", ReloadStyle.BREAK_ACTION,
                "revolver", ReloadStyle.REVOLVER, "rocket", ReloadStyle.SINGLE_SHOT, "minigun", ReloadStyle.NONE);
        // The id is the failure message, so a wrong style names its gun.
        styles.forEach((id, style) -> assertEquals(style, GunProfile.of(gun(id, 0, false)).style(), id));
    }

    @Test
    void aFarCaptureIsSkippedAndTheDefaultStays() {
        ItemStack stack = gun("pistol", 0, false);
        GunProfile pistol = GunProfile.of(stack);
        // The model matrix is moved 2 blocks up, putting every part far from where it is expected,
        // so the capture is skipped.
        GunGeometry.capture(pistol, TimelessAPI.getGunDisplay(stack).orElseThrow().getGunModel(),
                new Matrix4f().translate(0, 2, 0));
        assertVec(0, -0.10, 0.01, GunGeometry.point(pistol, GunGeometry.Part.MAG));
    }

    @Test
    void theReloadStepsAsideForASpectator() {
        play.run(Play.VR + "gamemode spectator\nhold example:pistol 5\ntick\n");
        assertFalse(ReloadController.isActive());
    }

    @Test
    void beltZoneFollowsTheBeltModeAndDrop() {
        HandPose head = new HandPose(new Vec3(0, 1.6, 0), new Quaternionf(), 1f);
        HandPose waist = new HandPose(new Vec3(0, 1, 0), new Quaternionf(), 1f);
        Vec3 behind = new Vec3(0.3, 1, 0.2);
        Vec3 leftHip = new Vec3(-0.3, 1, 0.1);
        Vec3 front = new Vec3(0.05, 1, -0.25);
        // With head and waist unturned, the default mode accepts a point behind, one on the left
        // hip and one in front, but not 0.3 above the waist.
        assertTrue(Belt.contains(behind, head, waist) && Belt.contains(leftHip, head, waist) && Belt.contains(front, head, waist));
        assertFalse(Belt.contains(new Vec3(0, 1.3, 0), head, waist));
        SolleLioConfig.CLIENT.beltMode.set(BeltMode.OFF_HAND_HIP);
        assertTrue(Belt.contains(leftHip, head, waist));
        assertFalse(Belt.contains(front, head, waist) || Belt.contains(behind, head, waist));
        SolleLioConfig.CLIENT.beltMode.set(BeltMode.FRONT_POUCH);
        assertTrue(Belt.contains(front, head, waist));
        assertFalse(Belt.contains(leftHip, head, waist));
        SolleLioConfig.CLIENT.beltMode.set(BeltMode.ANYWHERE_ON_BELT);
        Vec3 side = new Vec3(0.3, 0.98, 0.04);
        // With no waist pose the head alone places the zone, and this side point 0.02 below waist
        // height is inside it.
        assertTrue(Belt.contains(side, head, null));
        // Raising beltDrop to 1.0 moves the zone so that the same point falls outside.
        SolleLioConfig.CLIENT.beltDrop.set(1.0);
        assertFalse(Belt.contains(side, head, null));
    }

    @Test
    void serverOnlyChangesTheHeldManagedGunWithinItsRules() {
        // An anonymous object gives the test a local helper. Through var its apply method can be
        // called.
        var ops = new Object() {
            ItemStack apply(String held, int ammo, boolean chambered, String sent, Action action, int amount) {
                ItemStack stack = gun(held, ammo, chambered);
                play.session.server.m_150109_().m_6836_(0, stack);
                ServerGunOps.apply(play.session.server, new GunActionPacket(action, new ResourceLocation("example", sent), amount));
                return stack;
            }
        };
        // The packet names the rifle while the pistol is in slot 0, so nothing changes.
        assertEquals(5, Play.ammo(ops.apply("pistol", 5, false, "rifle", Action.MAG_OUT, 0)));
        // The minigun has no reload style, so the server will not open it.
        assertFalse(GunProfile.isOpen(ops.apply("minigun", 50, false, "minigun", Action.OPEN_ACTION, 0)));
        // Adding 4 to the pump's 5 only reaches 6.
        assertEquals(6, Play.ammo(ops.apply("pump", 5, false, "pump", Action.ADD_ROUNDS, 4)));
        // An already chambered pistol takes no round from the 5.
        assertEquals(5, Play.ammo(ops.apply("pistol", 5, true, "pistol", Action.CHAMBER, 0)));
        // With nothing in the magazine there is nothing to chamber.
        assertFalse(Play.chambered(ops.apply("pistol", 0, false, "pistol", Action.CHAMBER, 0)));
        // The revolver ignores a chamber request, and its 6 stay.
        assertEquals(6, Play.ammo(ops.apply("revolver", 6, false, "revolver", Action.CHAMBER, 0)));
    }

    @Test
    void soundsSkipInspectFilesAndAreFoundAgainAfterAResourceReload() throws Exception {
        String pull = Play.VR + "hold example:pistol 5 chambered\noff 0 1.10 -0.34\ntick\npress grab\ntick\n";
        assertTrue(play.run(pull).contains("[gun sound] example:pistol/pistol_reload_magout"));
        Path sounds = dir.resolve("pack/assets/example/tacz_sounds/pistol");
        // The pack was copied in load, so the example's files stay untouched. After the resources
        // command the new clip-out file is found instead.
        Files.delete(sounds.resolve("pistol_reload_magout.ogg"));
        Files.createFile(sounds.resolve("pistol_clip_out.ogg"));
        assertTrue(play.run("resources\n" + pull).contains("[gun sound] example:pistol/pistol_clip_out"));
    }
}
