// Stand-in for TaCZ's AttachmentDataUtils: no attachments here, so the base magazine and extend level 0.
package com.tacz.guns.util;

import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.world.item.ItemStack;

public final class AttachmentDataUtils {
    private AttachmentDataUtils() {}

    public static int getAmmoCountWithAttachment(ItemStack gun, GunData data) { return data.getAmmoAmount(); }
    public static int getMagExtendLevel(ItemStack gun, GunData data) { return 0; }
}
