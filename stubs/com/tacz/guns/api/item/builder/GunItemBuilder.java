// Stand-in for TaCZ's GunItemBuilder: makes a gun stack with its id, magazine count and chambered round.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class GunItemBuilder {
    private ResourceLocation id;
    private int ammo;
    private boolean inBarrel;

    private GunItemBuilder() {}

    public static GunItemBuilder create() { return new GunItemBuilder(); }

    public GunItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public GunItemBuilder setAmmoCount(int ammo) {
        this.ammo = ammo;
        return this;
    }

    public GunItemBuilder setAmmoInBarrel(boolean inBarrel) {
        this.inBarrel = inBarrel;
        return this;
    }

    public ItemStack build() {
        // Every gun becomes this one item here, whatever its type; TaCZ's builder picks the gun
        // item from the type in the gun's index.
        ItemStack stack = new ItemStack(ModernKineticGunItem.INSTANCE, 1);
        stack.m_41784_().m_128359_(ModernKineticGunItem.GUN_ID, id.toString());
        ModernKineticGunItem.INSTANCE.setCurrentAmmoCount(stack, ammo);
        ModernKineticGunItem.INSTANCE.setBulletInBarrel(stack, inBarrel);
        return stack;
    }
}
