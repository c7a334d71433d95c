// Stand-in for TaCZ's ReloadKey: a press queues a click and starts TaCZ's own reload, which a GunReloadEvent
// listener may cancel; otherwise the magazine is filled and GunFinishReloadEvent follows.
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.TimelessAPI;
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
        if (MinecraftForge.EVENT_BUS.post(new GunReloadEvent(player, stack, LogicalSide.CLIENT))) {
            System.out.println("[tacz] reload cancelled");
            return;
        }
        TimelessAPI.getCommonGunIndex(gun.getGunId(stack)).ifPresent(index ->
                gun.setCurrentAmmoCount(stack, AttachmentDataUtils.getAmmoCountWithAttachment(stack, index.getGunData())));
        System.out.println("[tacz] reloaded " + gun.getGunId(stack));
        MinecraftForge.EVENT_BUS.post(new GunFinishReloadEvent(player, stack, LogicalSide.SERVER));
    }
}
