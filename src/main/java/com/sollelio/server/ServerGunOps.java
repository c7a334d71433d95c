package com.sollelio.server;

import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.gun.AbstractGunItem;
import com.sollelio.config.SolleLioConfig;
import com.sollelio.gun.GunProfile;
import com.sollelio.gun.ReloadStyle;
import com.sollelio.network.GunActionPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

public final class ServerGunOps {
    private ServerGunOps() {}

    public static void apply(ServerPlayer sp, GunActionPacket msg) {
        ItemStack held = sp.m_21205_();
        if (!(held.m_41720_() instanceof AbstractGunItem gun)) return;   // gun must be in hand
        if (!gun.getGunId(held).equals(msg.gunId())) return;            // guards against a swapped gun

        GunProfile prof = GunProfile.of(held);
        if (prof == null || prof.style() == ReloadStyle.NONE) return;   // ignore weapons we aren't managing

        switch (msg.action()) {
            case MAG_OUT -> {
                emptyMagazine(sp, gun, held);
                GunProfile.setOpen(held, true);
            }
            case MAG_IN -> {
                int have = gun.getCurrentAmmoCount(held);
                int want = Math.max(0, prof.capacity() - have);
                gun.setCurrentAmmoCount(held, have + takeAmmo(sp, gun, held, want));
                GunProfile.setOpen(held, false);
            }
            case OPEN_ACTION -> {
                emptyMagazine(sp, gun, held);                              // open the bolt AND pop the mag
                if (!prof.hasChamber()) gun.setBulletInBarrel(held, false); // no separate chamber: barrel round goes too
                GunProfile.setOpen(held, true);                            // server now refuses to fire
            }
            case CLOSE_ACTION -> GunProfile.setOpen(held, false);           // only clears the open flag
            case ADD_ROUNDS -> {
                int have = gun.getCurrentAmmoCount(held);
                int give = Math.min(prof.capacity() - have, Math.max(1, msg.amount()));
                if (give > 0) gun.setCurrentAmmoCount(held, have + takeAmmo(sp, gun, held, give));
            }
            case CHAMBER -> {
                if (prof.hasChamber() && !gun.hasBulletInBarrel(held)) {   // only when not already chambered
                    int have = gun.getCurrentAmmoCount(held);
                    if (have <= 0) return;
                    gun.setCurrentAmmoCount(held, have - 1);
                    gun.setBulletInBarrel(held, true);
                } else {
                    return;
                }
            }
        }
        sp.m_150109_().m_6596_();
    }

    /** Tip out the magazine — and when inventory ammo is in play, physically drop the rounds. */
    private static void emptyMagazine(ServerPlayer sp, AbstractGunItem gun, ItemStack held) {
        if (usesInventoryAmmo(sp)) gun.dropAllAmmo(sp, held);   // drop the rounds from the mag
        gun.setCurrentAmmoCount(held, 0);                       // magazine is now empty
    }

    /**
     * Pull up to {@code want} rounds from the player's inventory — or grant the full amount
     * when ammo isn't tracked. Uses the gun's dummy-ammo path when it has one, otherwise
     * pulls real ItemStacks. Never takes more than requested.
     */
    private static int takeAmmo(ServerPlayer sp, AbstractGunItem gun, ItemStack held, int want) {
        if (want <= 0) return 0;
        if (!usesInventoryAmmo(sp)) return want;                // ammo not tracked: top up for free
        if (gun.useDummyAmmo(held)) return gun.findAndExtractDummyAmmo(held, want);
        return sp.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                .map(inv -> gun.findAndExtractInventoryAmmos(inv, held, want))
                .orElse(0);
    }

    // Ammo is consumed only when infinite mags are off and TaCZ's IGunOperator.needCheckAmmo says so.
    private static boolean usesInventoryAmmo(ServerPlayer sp) {
        return !SolleLioConfig.COMMON.infiniteMags.get()
                && IGunOperator.fromLivingEntity(sp).needCheckAmmo();
    }
}
