// Stand-in for TaCZ's AbstractGunItem: the ammo in the magazine, the round in the barrel and dummy ammo live
// in the stack's tag; ammo is dropped as items, or taken from an item handler's matching ammo items.
package com.tacz.guns.api.item.gun;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.FeedType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public abstract class AbstractGunItem extends Item implements IGun {
    public static final String GUN_ID = "GunId";
    private static final String AMMO = "GunCurrentAmmoCount";
    private static final String BARREL = "HasBulletInBarrel";
    private static final String DUMMY = "DummyAmmo";

    @Override
    public ResourceLocation getGunId(ItemStack stack) {
        return ResourceLocation.m_135820_(stack.m_41784_().m_128461_(GUN_ID));
    }

    @Override
    public int getCurrentAmmoCount(ItemStack stack) { return stack.m_41784_().m_128451_(AMMO); }
    public void setCurrentAmmoCount(ItemStack stack, int ammo) { stack.m_41784_().m_128405_(AMMO, Math.max(0, ammo)); }
    @Override
    public boolean hasBulletInBarrel(ItemStack stack) { return stack.m_41784_().m_128471_(BARREL); }
    public void setBulletInBarrel(ItemStack stack, boolean inBarrel) { stack.m_41784_().m_128379_(BARREL, inBarrel); }

    @Override
    public boolean useInventoryAmmo(ItemStack stack) {
        return TimelessAPI.getCommonGunIndex(getGunId(stack))
                .map(i -> i.getGunData().getReloadData().getType() == FeedType.INVENTORY).orElse(false);
    }

    public boolean useDummyAmmo(ItemStack stack) { return stack.m_41784_().m_128441_(DUMMY); }
    public int getDummyAmmoAmount(ItemStack stack) { return stack.m_41784_().m_128451_(DUMMY); }
    public void setDummyAmmoAmount(ItemStack stack, int amount) { stack.m_41784_().m_128405_(DUMMY, Math.max(0, amount)); }

    public int findAndExtractDummyAmmo(ItemStack stack, int want) {
        int have = stack.m_41784_().m_128451_(DUMMY);
        int taken = Math.min(have, want);
        stack.m_41784_().m_128405_(DUMMY, have - taken);
        return taken;
    }

    public int findAndExtractInventoryAmmos(IItemHandler handler, ItemStack gun, int want) {
        ResourceLocation ammo = ammoId(gun);
        int taken = 0;
        for (int slot = 0; slot < handler.getSlots() && taken < want && ammo != null; slot++) {
            // Only loose ammo items count here; TaCZ also draws rounds from ammo boxes.
            if (AmmoItem.isAmmoOf(handler.getStackInSlot(slot), ammo)) {
                taken += handler.extractItem(slot, want - taken, false).m_41613_();
            }
        }
        return taken;
    }

    /** Drops the rounds in the magazine on the ground as ammo items (the magazine count is left to the caller). */
    public void dropAllAmmo(Player player, ItemStack gun) {
        ResourceLocation ammo = ammoId(gun);
        int count = getCurrentAmmoCount(gun);
        if (ammo != null && count > 0) {
            player.m_36176_(AmmoItemBuilder.create().setId(ammo).setCount(count).build(), true);
        }
    }

    private ResourceLocation ammoId(ItemStack gun) {
        return TimelessAPI.getCommonGunIndex(getGunId(gun)).map(i -> i.getGunData().getAmmoId()).orElse(null);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The pack's name is shown as literal text here, while TaCZ treats it as a translation
        // key.
        return Component.m_237113_(TimelessAPI.getCommonGunIndex(getGunId(stack)).map(CommonGunIndex::name)
                .orElse(String.valueOf(getGunId(stack))));
    }
}
