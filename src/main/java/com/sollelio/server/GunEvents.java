package com.sollelio.server;

import com.tacz.guns.api.event.common.GunFinishReloadEvent;
import com.tacz.guns.api.event.common.GunShootEvent;
import com.sollelio.gun.GunProfile;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side guard for the mag model. While a VR-reload weapon is open
 * (see {@link GunProfile#isOpen}) the server refuses to fire it. Weapons
 * without a profile are left untouched.
 */
@Mod.EventBusSubscriber(modid = "vrmagreload")
public final class GunEvents {
    private GunEvents() {}

    @SubscribeEvent
    public static void onShoot(GunShootEvent e) {
        ItemStack stack = e.getGunItemStack();
        if (!GunProfile.isOpen(stack)) return;          // only weapons we've opened
        GunProfile prof = GunProfile.of(stack);
        if (prof == null || !prof.style().opensAction()) return;
        e.setCanceled(true);                            // can't fire with the action open
    }

    @SubscribeEvent
    public static void onFinishReload(GunFinishReloadEvent e) {
        // A completed reload leaves the gun closed, so clear the open flag.
        GunProfile.setOpen(e.getGunItemStack(), false);
    }
}
