/*
 * Writes a calibration file with a good rifle entry, a sniper entry whose rack is a string rather
 * than an array, and a pistol entry, then holds the sniper in VR and calibrates its magazine well,
 * which both reads the file and saves it again. The checks show that the malformed part is dropped
 * without stopping the load, that the parts after it still load, and that the save keeps entries
 * the session never touched.
 */
package com.sollelio.client;

import static com.sollelio.client.JobsTest.assertVec;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The calibration file as it is first read (its own JVM: the file is loaded once). */
class CalibrationTest {
    @Test
    void unknownPartsAreSkippedAndABrokenEntryDoesNotStopTheGame(@TempDir Path config) throws Exception {
        Files.writeString(config.resolve("vrmagreload-calibration.json"), "{\"example:rifle\": {\"grip\": [1, 2, 3], "
                + "\"mag\": [0.1, -0.2, 0.3]}, \"example:sniper\": {\"rack\": \"broken\", \"port\": [0, 0.5, 0]}, "
                + "\"example:pistol\": {\"port\": [0, 1, 0]}}");
        new Play(Path.of("example/gunpack"), config).run(Play.VR + "hold example:sniper 5\ntick\nsay /sollelio calibrate mag\n");
        assertTrue(ReloadController.isActive());
        ResourceLocation rifle = new ResourceLocation("example", "rifle");
        assertVec(0.1, -0.2, 0.3, Calibration.get(rifle, GunGeometry.Part.MAG));
        // Rack was not in the rifle's entry, so the lookup gives null.
        assertNull(Calibration.get(rifle, GunGeometry.Part.RACK));
        // The sniper's rack was the string "broken", so it is skipped rather than read.
        assertNull(Calibration.get(new ResourceLocation("example", "sniper"), GunGeometry.Part.RACK));
        // the entries after the broken one are read, and kept by the next save
        assertVec(0, 0.5, 0, Calibration.get(new ResourceLocation("example", "sniper"), GunGeometry.Part.PORT));
        assertTrue(Files.readString(config.resolve("vrmagreload-calibration.json")).contains("example:pistol"));
    }
}
