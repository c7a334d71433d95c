// Stand-in for TaCZ's LocalPlayerBolt, the target of LocalPlayerBoltMixin: ticked for the local player every
// client tick, the automatic bolt of a manual-action gun chambers the next round when the barrel is empty and
// rounds remain (closed-bolt guns already chamber when they fire).
package com.tacz.guns.client.gameplay;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.resource.pojo.data.gun.Bolt;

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
                && gun.getCurrentAmmoCount(stack) > 0 && TimelessAPI.getCommonGunIndex(gun.getGunId(stack))
                .map(i -> i.getGunData().getBolt() == Bolt.MANUAL_ACTION).orElse(false)) {
            gun.setCurrentAmmoCount(stack, gun.getCurrentAmmoCount(stack) - 1);
            gun.setBulletInBarrel(stack, true);
        }
    }
}
