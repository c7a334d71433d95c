// Stand-in for TaCZ's ClientAmmoIndex: how a round looks; the example's rounds have a shell model only.
package com.tacz.guns.client.resource.index;

import com.tacz.guns.client.model.BedrockAmmoModel;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record ClientAmmoIndex(BedrockAmmoModel getShellModel, ResourceLocation getShellTextureLocation) {
    @Nullable
    public BedrockAmmoModel getAmmoEntityModel() { return null; }
    @Nullable
    public ResourceLocation getAmmoEntityTextureLocation() { return null; }
}
