// Stand-in for TaCZ's IGunOperator: a living entity that operates guns; its ammo is checked unless it is a player
// in creative. shoot fires the held gun on the server, unless a GunShootEvent listener refuses.
package com.tacz.guns.api.entity;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.resource.pojo.data.gun.Bolt;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

public interface IGunOperator {
    LivingEntity entity();

    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return () -> entity;
    }

    default boolean needCheckAmmo() { return !(entity() instanceof Player p && p.m_7500_()); }

    /** Fires the held gun: true when a round left it. */
    default boolean shoot() {
        ItemStack stack = entity().m_21205_();
        if (!(stack.m_41720_() instanceof AbstractGunItem gun)) return false;
        if (MinecraftForge.EVENT_BUS.post(new GunShootEvent(entity(), stack, LogicalSide.SERVER))) return false;
        Bolt bolt = TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).map(i -> i.getGunData().getBolt()).orElse(Bolt.OPEN_BOLT);
        int ammo = gun.getCurrentAmmoCount(stack);
        if (bolt == Bolt.OPEN_BOLT) {
            if (ammo <= 0) return false;
            gun.setCurrentAmmoCount(stack, ammo - 1);
            return true;
        }
        if (!gun.hasBulletInBarrel(stack)) return false;
        boolean cycles = bolt == Bolt.CLOSED_BOLT && ammo > 0;   // a manual action waits for its bolt
        gun.setBulletInBarrel(stack, cycles);
        if (cycles) gun.setCurrentAmmoCount(stack, ammo - 1);
        return true;
    }
}
