/*
 * Keeps calibrated points per gun and per part in an in-memory map, filled from a JSON file in the
 * config directory the first time any public method runs. get only reads the map; set adds or
 * replaces one point and then rewrites the whole file; reset drops a gun and rewrites only if it
 * had entries. The file is an object keyed by gun id, each holding lowercase part names mapped to
 * [x, y, z] arrays, and save writes the same shape that load parses.
 */
package com.sollelio.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Calibration store, keyed by gun id, values in gun-model local space. Loaded lazily from and
 * saved to vrmagreload-calibration.json in the config directory.
 */
public final class Calibration {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Inner maps are EnumMaps keyed by part; a gun with no calibration has no entry at all rather
     * than an empty map, except when every point in the file failed to parse.
     */
    private static final Map<ResourceLocation, Map<GunGeometry.Part, Vec3>> POINTS = new HashMap<>();
    /**
     * Set once and never cleared, so the file is read at most once per session.
     */
    private static boolean loaded;

    private Calibration() {
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("vrmagreload-calibration.json");
    }

    /** Calibrated point of a part, or null if the gun has none for it. */
    @Nullable
    public static Vec3 get(ResourceLocation gunId, GunGeometry.Part part) {
        load();
        Map<GunGeometry.Part, Vec3> gun = POINTS.get(gunId);
        return gun == null ? null : gun.get(part);
    }

    public static void set(ResourceLocation gunId, GunGeometry.Part part, Vec3 local) {
        load();
        // save runs on every set, so each new point rewrites every gun's entries, not just this
        // one.
        POINTS.computeIfAbsent(gunId, k -> new EnumMap<>(GunGeometry.Part.class)).put(part, local);
        save();
    }

    /** Removes all calibration for a gun. */
    public static void reset(ResourceLocation gunId) {
        load();
        // Nothing is written when the gun had no entry.
        if (POINTS.remove(gunId) != null) {
            save();
        }
    }

    private static void load() {
        if (loaded) {
            return;
        }
        // Flipped before reading, so a missing, empty or unreadable file is not retried on later
        // calls.
        loaded = true;
        Path path = file();
        if (!Files.exists(path)) {
            return;
        }
        try {
            JsonObject root = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
            // Gson yields null for empty input, which leaves the map empty.
            if (root == null) {
                return;
            }
            for (Map.Entry<String, JsonElement> gun : root.entrySet()) {
                // A null id means the key could not be used, so that gun is skipped.
                ResourceLocation id = ResourceLocation.m_135820_(gun.getKey());
                if (id == null || !gun.getValue().isJsonObject()) {
                    continue;
                }
                Map<GunGeometry.Part, Vec3> parts = new EnumMap<>(GunGeometry.Part.class);
                for (Map.Entry<String, JsonElement> point : gun.getValue().getAsJsonObject().entrySet()) {
                    GunGeometry.Part part;
                    try {
                        // Names match case-insensitively, e.g. "mag" or "Mag" both become MAG.
                        part = GunGeometry.Part.valueOf(point.getKey().toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException e) {
                        continue; // unknown part: skip it, keep the rest
                    }
                    try {
                        JsonArray xyz = point.getValue().getAsJsonArray();
                        // Non-arrays, fewer than three elements or non-numeric values throw and
                        // land in the catch below.
                        parts.put(part, new Vec3(xyz.get(0).getAsDouble(), xyz.get(1).getAsDouble(), xyz.get(2).getAsDouble()));
                    } catch (RuntimeException e) {
                        continue; // malformed point: skip it, keep the rest
                    }
                }
                POINTS.put(id, parts);
            }
        } catch (Exception e) {
            // Guns already put before the failure stay in the map.
            LogUtils.getLogger().warn("VR Mag Reload: couldn't read {}", path, e);
        }
    }

    private static void save() {
        JsonObject root = new JsonObject();
        POINTS.forEach((id, parts) -> {
            JsonObject gun = new JsonObject();
            parts.forEach((part, v) -> {
                JsonArray xyz = new JsonArray();
                // Each coordinate is kept to three decimals, e.g. 0.12345 gives 123.45, rounds to
                // 123, and is stored as 0.123.
                xyz.add(Math.round(v.f_82479_ * 1000.0) / 1000.0);
                xyz.add(Math.round(v.f_82480_ * 1000.0) / 1000.0);
                xyz.add(Math.round(v.f_82481_ * 1000.0) / 1000.0); // rounded to three decimals
                gun.add(part.name().toLowerCase(Locale.ROOT), xyz);
            });
            root.add(id.toString(), gun);
        });
        try {
            // Overwrites the file with the full map; if writing fails the points stay in memory
            // and only a warning is logged.
            Files.writeString(file(), GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.getLogger().warn("VR Mag Reload: couldn't save {}", file(), e);
        }
    }
}
