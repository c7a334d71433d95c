// Stand-in for TaCZ's TimelessAPI: answers from a gun pack loaded from a folder of JSON files, one a gun:
// {"id", "name", "type", "data": GunData, "display": {"texture", "sounds": {key: sound id}, "bones": [...],
// "ammo_entity_texture": the texture of the ammo's entity model, where the projectile has one}}.
package com.tacz.guns.api;

import com.google.gson.Gson;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.model.BedrockAmmoModel;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAmmoIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class TimelessAPI {
    private static final Map<ResourceLocation, CommonGunIndex> GUNS = new HashMap<>();
    private static final Map<ResourceLocation, GunDisplayInstance> DISPLAYS = new HashMap<>();
    private static final Map<ResourceLocation, ClientAmmoIndex> AMMO = new HashMap<>();

    private TimelessAPI() {}

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation id) { return Optional.ofNullable(GUNS.get(id)); }

    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        return gun == null ? Optional.empty() : Optional.ofNullable(DISPLAYS.get(gun.getGunId(stack)));
    }

    public static Optional<ClientAmmoIndex> getClientAmmoIndex(ResourceLocation ammoId) { return Optional.ofNullable(AMMO.get(ammoId)); }

    /** Loads every *.json of the folder as one gun. */
    public static void loadGunPack(Path folder) {
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                GunFile gun = new Gson().fromJson(Files.readString(file), GunFile.class);
                ResourceLocation id = ResourceLocation.m_135820_(gun.id);
                GUNS.put(id, new CommonGunIndex(gun.data, gun.type, gun.name));
                DISPLAYS.put(id, new GunDisplayInstance(ResourceLocation.m_135820_(gun.display.texture),
                        gun.display.sounds, new BedrockGunModel(gun.display.bones)));
                if (gun.data.getAmmoId() != null) {
                    ResourceLocation entity = gun.display.ammo_entity_texture == null ? null
                            : ResourceLocation.m_135820_(gun.display.ammo_entity_texture);
                    // Every ammo gets the same fixed shell texture and a new one-cube model here,
                    // built from the gun that names it, while TaCZ reads each ammo's model and
                    // textures from its own pack files.
                    AMMO.put(gun.data.getAmmoId(), new ClientAmmoIndex(new BedrockAmmoModel(),
                            new ResourceLocation("tacz", "textures/ammo/shell.png"), entity == null ? null : new BedrockAmmoModel(), entity));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final class GunFile {
        String id;
        String name;
        String type;
        GunData data;
        Display display;
    }

    private static final class Display {
        String texture;
        Map<String, String> sounds = Map.of();
        List<BedrockGunModel.Bone> bones = List.of();
        @Nullable
        String ammo_entity_texture;
    }
}
