// Stand-in for TaCZ's LocalPlayerBolt, the target of LocalPlayerBoltMixin: the automatic bolt chambers a round
// from the magazine when the barrel is empty.
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.item.gun.AbstractGunItem;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

public class LocalPlayerBolt {
    private final LocalPlayer player;

    public LocalPlayerBolt(LocalPlayer player) {
        this.player = player;
    }

    public void tickAutoBolt() {
        ItemStack stack = player.m_21205_();
        if (stack.m_41720_() instanceof AbstractGunItem gun && !gun.hasBulletInBarrel(stack)
                && gun.getCurrentAmmoCount(stack) > 0) {
            gun.setCurrentAmmoCount(stack, gun.getCurrentAmmoCount(stack) - 1);
            gun.setBulletInBarrel(stack, true);
        }
    }
}
