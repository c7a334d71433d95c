// Part of the TaCZ stand-in: what the gun events share, the entity, its gun stack and the logical side.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

public abstract class GunEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack gun;
    private final LogicalSide side;

    protected GunEvent(LivingEntity entity, ItemStack gun, LogicalSide side) {
        this.entity = entity;
        this.gun = gun;
        this.side = side;
    }

    public LivingEntity getEntity() { return entity; }
    public ItemStack getGunItemStack() { return gun; }
    public LogicalSide getLogicalSide() { return side; }
}
