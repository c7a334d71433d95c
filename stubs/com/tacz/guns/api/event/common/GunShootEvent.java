// Stand-in for TaCZ's GunShootEvent: the server fires a gun; cancelling refuses the shot.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.LogicalSide;

public class GunShootEvent extends GunEvent {
    public GunShootEvent(LivingEntity entity, ItemStack gun, LogicalSide side) {
        super(entity, gun, side);
    }
}
