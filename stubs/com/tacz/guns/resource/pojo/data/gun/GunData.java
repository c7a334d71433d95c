// Stand-in for TaCZ's GunData, read with Gson from the "data" object of a gun of the example's gun pack.
package com.tacz.guns.resource.pojo.data.gun;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class GunData {
    private String ammo;
    private int ammo_amount;
    private Bolt bolt = Bolt.CLOSED_BOLT;
    private GunReloadData reload = new GunReloadData();
    private Map<String, Object> script_param;

    @Nullable
    public ResourceLocation getAmmoId() { return ammo == null ? null : ResourceLocation.m_135820_(ammo); }
    public int getAmmoAmount() { return ammo_amount; }
    public Bolt getBolt() { return bolt; }
    public GunReloadData getReloadData() { return reload; }
    @Nullable
    public Map<String, Object> getScriptParam() { return script_param; }
}
