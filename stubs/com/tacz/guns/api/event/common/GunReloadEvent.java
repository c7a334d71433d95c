// Stand-in for TaCZ's GunReloadEvent: a gun starts its own reload; cancelling stops it.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.LogicalSide;

public class GunReloadEvent extends GunEvent {
    public GunReloadEvent(LivingEntity entity, ItemStack gun, LogicalSide side) {
        super(entity, gun, side);
    }
}
