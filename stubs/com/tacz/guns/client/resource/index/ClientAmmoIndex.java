// Stand-in for TaCZ's ClientAmmoIndex: how a round looks: its shell, and the entity model of the projectile where
// the gun pack gives it one.
package com.tacz.guns.client.resource.index;

import com.tacz.guns.client.model.BedrockAmmoModel;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record ClientAmmoIndex(BedrockAmmoModel getShellModel, ResourceLocation getShellTextureLocation,
                              @Nullable BedrockAmmoModel getAmmoEntityModel, @Nullable ResourceLocation getAmmoEntityTextureLocation) {
}
