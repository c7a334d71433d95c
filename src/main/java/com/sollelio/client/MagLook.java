package com.sollelio.client;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.client.model.BedrockAmmoModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.client.resource.index.ClientAmmoIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.util.AttachmentDataUtils;
import com.sollelio.gun.GunProfile;
import com.sollelio.gun.ReloadStyle;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Everything needed to render one gun's loose magazine in your hand.
 *
 * The mag part and its bounds come from {@link GunGeometry}; the texture is the gun's own model
 * texture, since the mag part belongs to the gun model.
 *
 * The result is cached briefly per gun.
 */
public record MagLook(
        @Nullable BedrockPart part,
        @Nullable float[] bounds,
        /** The gun's model texture — the one the mag part belongs to. */
        @Nullable ResourceLocation texture,
        int extendLevel,
        /** One round of the gun's ammo, or empty if the gun has none. */
        ItemStack round,
        /** Ammo entity model for single-shot guns, otherwise the shell model; null if neither exists. */
        @Nullable BedrockAmmoModel roundModel,
        @Nullable ResourceLocation roundTexture,
        /** The gun's model rotation, or a quarter-scale fallback. */
        @Nullable Matrix4f roundFrame) {

    /**
     * Holds only one entry, so alternating between two guns rebuilds on every call.
     */
    private static MagLook last;
    private static ResourceLocation lastId;
    private static long lastTime;

    public static MagLook of(ItemStack gun, GunProfile profile) {
        long now = Util.m_137550_();
        // Reuse the last result for the same gun for 250 ms.
        if (last != null && profile.gunId().equals(lastId) && now - lastTime < 250) return last;

        // Keyed only by gun id, so another stack of the same gun within the window gets the old
        // extend level and texture.
        last = build(gun, profile);
        lastId = profile.gunId();
        lastTime = now;
        return last;
    }

    private static MagLook build(ItemStack gun, GunProfile profile) {
        GunGeometry geo = GunGeometry.captured(profile.gunId());

        var display = TimelessAPI.getGunDisplay(gun);
        ResourceLocation texture = display.map(GunDisplayInstance::getModelTexture).orElse(null);

        var idx = TimelessAPI.getCommonGunIndex(profile.gunId());
        int extend = 0;
        ItemStack round = ItemStack.f_41583_;
        if (idx.isPresent()) {
            // Extend level stays 0 and the round stays empty when the gun has no common index.
            extend = AttachmentDataUtils.getMagExtendLevel(gun, idx.get().getGunData());
            ResourceLocation ammo = idx.get().getGunData().getAmmoId();
            if (ammo != null) round = AmmoItemBuilder.create().setId(ammo).setCount(1).build();
        }

        // Geometry is null when it was never captured for this gun; part and bounds are then null.
        BedrockPart part = geo == null ? null : geo.magPart;
        float[] bounds = geo == null ? null : geo.magBounds;

        BedrockAmmoModel roundModel = null;
        ResourceLocation roundTexture = null;
        var ammoIdx = idx.isPresent() && idx.get().getGunData().getAmmoId() != null
                ? TimelessAPI.getClientAmmoIndex(idx.get().getGunData().getAmmoId()) : Optional.<ClientAmmoIndex>empty();
        if (ammoIdx.isPresent()) {
            // A single-shot gun lacking either the entity model or its texture falls back to the
            // shell. Model and texture are always set as a pair, both or neither.
            boolean bullet = profile.style() == ReloadStyle.SINGLE_SHOT;
            // Single-shot guns show the projectile; everything else shows the shell casing.
            if (bullet && ammoIdx.get().getAmmoEntityModel() != null && ammoIdx.get().getAmmoEntityTextureLocation() != null) {
                roundModel = ammoIdx.get().getAmmoEntityModel();
                roundTexture = ammoIdx.get().getAmmoEntityTextureLocation();
            } else if (ammoIdx.get().getShellModel() != null && ammoIdx.get().getShellTextureLocation() != null) {
                roundModel = ammoIdx.get().getShellModel();
                roundTexture = ammoIdx.get().getShellTextureLocation();
            }
        }

        // Fall back to a quarter scale when the gun's model rotation wasn't captured.
        Matrix4f frame = geo == null || geo.modelRot == null ? new Matrix4f().scale(0.25f) : geo.modelRot;

        // The part is dropped when no texture exists, so a mag part is never drawn with a missing
        // texture; bounds are kept either way.
        return new MagLook(part == null || texture == null ? null : part, bounds, texture, extend, round,
                roundModel, roundTexture, frame);
    }

    /**
     * The part is already null whenever the texture is, so this equals a part check.
     */
    public boolean hasModel() { return part != null && texture != null; }
}
