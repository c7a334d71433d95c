// Stand-in for TaCZ's GunFinishReloadEvent: a gun's own reload finished.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.LogicalSide;

public class GunFinishReloadEvent extends GunEvent {
    public GunFinishReloadEvent(LivingEntity entity, ItemStack gun, LogicalSide side) {
        super(entity, gun, side);
    }
}
