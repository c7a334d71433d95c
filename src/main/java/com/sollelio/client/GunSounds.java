/*
 * Plays reload sounds on the client, choosing per gun and action between a sound file from the
 * gun's own pack folder and a vanilla cue. play resolves a Kind against the gun's display data:
 * folderOf finds the gun's sound folder, index lists every .ogg under that folder, and the first
 * file name containing one of the Kind's keys is chosen. Both the folder index and each per-folder
 * result are cached in static state until rebuild clears them.
 */
package com.sollelio.client;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.sound.SoundPlayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Resolves a reload action to a matching sound from the gun's own sound folder, falling back to
 * a vanilla cue. Candidate name parts are tried in order because packs name things differently.
 */
public final class GunSounds {

    /**
     * Each kind carries a vanilla fallback event and pitch plus name fragments in priority order.
     * BELT and DROP have no fragments, so resolve returns null for them and play always uses the
     * vanilla cue.
     */
    public enum Kind {
        MAG_OUT(SoundEvents.f_11677_, 1.7f, "reload_magout", "tactical_magout", "empty_magout", "magout", "mag_out", "clipout", "clip_out"),
        MAG_IN(SoundEvents.f_12011_, 1.9f, "reload_magin", "tactical_magin", "empty_magin", "magin", "mag_in", "maghit", "clipin", "clip_in"),
        RACK_BACK(SoundEvents.f_11843_, 1.6f, "boltback", "bolt_back", "slideback", "slide_back", "bolt_out", "rechamber_out", "boltopen", "bolt_open", "rackon", "pull"),
        RACK_FORWARD(SoundEvents.f_11841_, 1.6f, "boltrelease", "bolt_release", "rackrelase", "rackrelease", "sliderelease", "slide_release", "bolt_in", "rechamber_in", "boltclose", "bolt_close", "empty_end", "reload_end", "charge"),
        PUMP_BACK(SoundEvents.f_11843_, 1.3f, "pump_back", "bolt_out", "slide_back", "boltback", "pump"),
        PUMP_FORWARD(SoundEvents.f_11841_, 1.3f, "pump_forward", "bolt_in", "slide_forward", "boltrelease", "pump"),
        ROUND_IN(SoundEvents.f_11842_, 1.7f, "shellin", "shell_in", "bulletin", "bullet_in", "loadround", "load_round", "insert", "rocket_in", "reload_loop"),
        OPEN(SoundEvents.f_12012_, 1.7f, "cylinder_open", "reload_open", "_open", "eject", "break", "rift"),
        CLOSE(SoundEvents.f_12011_, 1.6f, "cylinder_close", "reload_close", "_close", "cocked"),
        EJECT(SoundEvents.f_11746_, 1.8f, "eject", "shell_drop", "shelleject"),
        BELT(SoundEvents.f_11678_, 1.3f),
        DROP(SoundEvents.f_11743_, 1.4f);
        final SoundEvent fallback; final float fallbackPitch; final String[] keys;
        Kind(SoundEvent fallback, float fallbackPitch, String... keys) {
            this.fallback = fallback; this.fallbackPitch = fallbackPitch; this.keys = keys;
        }
    }

    /**
     * Lists .ogg resources under the "tacz_sounds" directory and maps each file location back to
     * an id.
     */
    private static final FileToIdConverter LISTER = new FileToIdConverter("tacz_sounds", ".ogg");
    /**
     * Keyed by "namespace:folder-path". It stays null until index() first runs or after rebuild.
     */
    private static Map<String, List<ResourceLocation>> byFolder;
    /**
     * Caches misses as null too; resolve checks containsKey so a cached null is returned instead
     * of rescanning the folder.
     */
    private static final Map<String, ResourceLocation> RESOLVED = new HashMap<>();

    private GunSounds() {}

    /**
     * A resolved id is played through the gun library with volume 1, pitch 1 and 16 as its last
     * argument. Any Throwable from that call drops through to the vanilla cue.
     */
    public static void play(LocalPlayer player, ItemStack gun, Kind kind, Vec3 at) {
        ResourceLocation id = resolve(gun, kind);
        if (id != null) {
            try {
                SoundPlayManager.playClientSound(player, id, 1f, 1f, 16);
                return;
            } catch (Throwable ignored) {
                // fall through to the vanilla cue below
            }
        }
        playVanilla(player, kind, at);
    }

    /** The vanilla cue for this kind, played directly with a slight pitch jitter. */
    public static void playVanilla(LocalPlayer player, Kind kind, Vec3 at) {
        // Scales the player's generator value into a factor near 1: a value of 0.5 gives 0.95 +
        // 0.05 = 1.0, so MAG_IN plays at pitch 1.9.
        float jitter = 0.95f + player.m_217043_().m_188501_() * 0.1f;
        player.m_9236_().m_7785_(at.f_82479_, at.f_82480_, at.f_82481_,
            kind.fallback, SoundSource.PLAYERS, 0.6f, kind.fallbackPitch * jitter, false);
    }

    /**
     * Returns null when the kind has no keys, the gun has no display, or no folder can be found.
     * None of these cases is cached.
     */
    @Nullable
    private static ResourceLocation resolve(ItemStack gun, Kind kind) {
        if (kind.keys.length == 0) return null;
        GunDisplayInstance display = TimelessAPI.getGunDisplay(gun).orElse(null);
        if (display == null) return null;
        String folder = folderOf(display);
        if (folder == null) return null;
        // For example "tacz:ak47|MAG_OUT", since the enum's name is its string form.
        String token = folder + "|" + kind;
        if (RESOLVED.containsKey(token)) return RESOLVED.get(token);

        ResourceLocation chosen = null;
        // A folder with no indexed files gives an empty list, so null is chosen and cached.
        List<ResourceLocation> files = index().getOrDefault(folder, List.of());
        // Keys are the outer loop, so key priority beats file order. With MAG_OUT,
        // "x_reload_magout" wins over an earlier "x_magout". Ties between files go to the first
        // path in sorted order.
        for (String key : kind.keys) {
            for (ResourceLocation id : files) {
                // Matches only the lowercased last path segment, and skips any name containing
                // "inspect".
                String name = id.m_135815_().substring(id.m_135815_().lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
                if (name.contains(key) && !name.contains("inspect")) { chosen = id; break; }
            }
            if (chosen != null) break;
        }
        RESOLVED.put(token, chosen);
        return chosen;
    }

    /** The folder this gun's sounds live in, read from the first of its known sounds. */
    @Nullable
    private static String folderOf(GunDisplayInstance display) {
        // Tries these sound keys in order and takes the first id whose path has a slash after
        // position 0. A path like "ak47/shoot" gives "namespace:ak47".
        for (String k : new String[]{"reload_empty", "reload_tactical", "draw", "shoot", "bolt"}) {
            ResourceLocation id = display.getSounds(k);
            if (id == null) continue;
            int cut = id.m_135815_().lastIndexOf('/');
            if (cut > 0) return id.m_135827_() + ":" + id.m_135815_().substring(0, cut);
        }
        return null;
    }

    /**
     * Built once on first use. Files directly under the listed root have no folder part and are
     * skipped. Each list is sorted by path so that resolve picks files in a fixed order.
     */
    private static Map<String, List<ResourceLocation>> index() {
        if (byFolder == null) {
            byFolder = new HashMap<>();
            LISTER.m_247457_(Minecraft.m_91087_().m_91098_()).keySet().forEach(location -> {
                ResourceLocation id = LISTER.m_245273_(location);
                int cut = id.m_135815_().lastIndexOf('/');
                if (cut <= 0) return;
                String folder = id.m_135827_() + ":" + id.m_135815_().substring(0, cut);
                byFolder.computeIfAbsent(folder, f -> new ArrayList<>()).add(id);
            });
            byFolder.values().forEach(list -> list.sort((a, b) -> a.m_135815_().compareTo(b.m_135815_())));
        }
        return byFolder;
    }

    /** Drops the cached index and lookups and builds the index again, e.g. after a resource reload. */
    public static void rebuild() {
        byFolder = null;
        RESOLVED.clear();
        // If building throws, a partly filled map is discarded, so the next index() call tries
        // again from scratch.
        try { index(); } catch (Throwable ignored) { byFolder = null; }
    }

}
