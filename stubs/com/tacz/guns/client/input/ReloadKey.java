// Stand-in for TaCZ's ReloadKey: a press queues a click and starts TaCZ's own reload of a magazine that isn't full,
// which a GunReloadEvent listener may cancel; otherwise the magazine is filled up to capacity, from the gun's dummy
// ammo or the inventory's ammo items when the player's ammo is checked, and GunFinishReloadEvent follows. With
// nothing to load, nothing happens.
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.GunFinishReloadEvent;
import com.tacz.guns.api.event.common.GunReloadEvent;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.tacz.guns.util.AttachmentDataUtils;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fml.LogicalSide;

public final class ReloadKey {
    public static final KeyMapping RELOAD_KEY = new KeyMapping("key.tacz.reload.desc", KeyConflictContext.IN_GAME,
            InputConstants.f_84822_, "key.category.tacz");

    private ReloadKey() {}

    /** The reload key went down. */
    public static void onReloadPress() {
        RELOAD_KEY.press();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        ItemStack stack = player.m_21205_();
        if (!(stack.m_41720_() instanceof AbstractGunItem gun)) return;
        int have = gun.getCurrentAmmoCount(stack);
        int want = TimelessAPI.getCommonGunIndex(gun.getGunId(stack))
                .map(index -> AttachmentDataUtils.getAmmoCountWithAttachment(stack, index.getGunData())).orElse(0) - have;
        if (want <= 0) return;
        if (MinecraftForge.EVENT_BUS.post(new GunReloadEvent(player, stack, LogicalSide.CLIENT))) {
            System.out.println("[tacz] reload cancelled");
            return;
        }
        int loaded = !IGunOperator.fromLivingEntity(player).needCheckAmmo() ? want
                : gun.useDummyAmmo(stack) ? gun.findAndExtractDummyAmmo(stack, want)
                : player.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                        .map(inv -> gun.findAndExtractInventoryAmmos(inv, stack, want)).orElse(0);
        if (loaded == 0) return;
        gun.setCurrentAmmoCount(stack, have + loaded);
        System.out.println("[tacz] reloaded " + gun.getGunId(stack) + " with " + loaded);
        MinecraftForge.EVENT_BUS.post(new GunFinishReloadEvent(player, stack, LogicalSide.SERVER));
    }
}
