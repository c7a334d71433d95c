// Stand-in for TaCZ's IGun: a gun item's id and ammo state, kept in the stack's tag.
package com.tacz.guns.api.item;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    @Nullable
    static IGun getIGunOrNull(@Nullable ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack stack);
    boolean useInventoryAmmo(ItemStack stack);
    boolean hasBulletInBarrel(ItemStack stack);
    int getCurrentAmmoCount(ItemStack stack);
}
