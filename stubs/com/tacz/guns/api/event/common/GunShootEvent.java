// Stand-in for TaCZ's GunShootEvent: the server fires a gun; cancelling refuses the shot.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public class GunShootEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack gun;
    private final LogicalSide side;

    public GunShootEvent(LivingEntity entity, ItemStack gun, LogicalSide side) {
        this.entity = entity;
        this.gun = gun;
        this.side = side;
    }

    public LivingEntity getEntity() { return entity; }
    public ItemStack getGunItemStack() { return gun; }
    public LogicalSide getLogicalSide() { return side; }
}
