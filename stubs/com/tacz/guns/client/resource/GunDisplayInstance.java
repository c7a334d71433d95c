// Stand-in for TaCZ's GunDisplayInstance: a gun's model, its texture and its sound ids by key.
package com.tacz.guns.client.resource;

import com.tacz.guns.client.model.BedrockGunModel;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Parses the sound id string at each lookup; an unknown key gives null.
 */
public class GunDisplayInstance {
    private final ResourceLocation texture;
    private final Map<String, String> sounds;
    private final BedrockGunModel model;

    public GunDisplayInstance(ResourceLocation texture, Map<String, String> sounds, BedrockGunModel model) {
        this.texture = texture;
        this.sounds = sounds;
        this.model = model;
    }

    public ResourceLocation getModelTexture() { return texture; }
    public BedrockGunModel getGunModel() { return model; }

    @Nullable
    public ResourceLocation getSounds(String key) {
        return sounds.containsKey(key) ? ResourceLocation.m_135820_(sounds.get(key)) : null;
    }
}
