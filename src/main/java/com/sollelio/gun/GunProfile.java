/*
 * Turns a TaCZ gun stack into a small record of how it should be reloaded: its gun id, its type
 * string, a chosen ReloadStyle, its bolt kind and its capacity including attachments. Style is
 * picked by an ordered set of checks on the gun's base data, and the first check that matches
 * wins. The helper methods answer bolt questions from the stored Bolt value. A boolean NBT flag on
 * the stack records whether a cylinder or break-action is currently open.
 */
package com.sollelio.gun;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.Bolt;
import com.tacz.guns.resource.pojo.data.gun.FeedType;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.util.AttachmentDataUtils;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Gun behaviour derived from TaCZ gun data.
 */
public record GunProfile(ResourceLocation gunId, String type, ReloadStyle style, Bolt bolt, int capacity) {

    /** NBT flag on the gun stack: a revolver cylinder / break-action is open for loading. */
    public static final String OPEN_TAG = "SolleLioOpen";

    /**
     * Returns null when the stack is not a TaCZ gun, or when its gun id has no common index entry.
     */
    @Nullable
    public static GunProfile of(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return null;
        ResourceLocation id = gun.getGunId(stack);
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(id).orElse(null);
        if (index == null) return null;
        GunData data = index.getGunData();
        // A missing type becomes an empty string, so the string comparisons in styleOf and
        // isPumpAction never meet null.
        String type = index.getType() == null ? "" : index.getType();
        // Clamped to at least 1, so an attachment count of 0 still gives a capacity of 1.
        int capacity = Math.max(1, AttachmentDataUtils.getAmmoCountWithAttachment(stack, data));
        return new GunProfile(id, type, styleOf(gun, stack, data, type), data.getBolt(), capacity);
    }

    /**
     * Order matters. Inventory-fed guns return NONE before any size check. A 2-round open-bolt
     * shotgun becomes BREAK_ACTION, but a 2-round open-bolt pistol falls through. Any gun whose
     * script parameters contain "loop" becomes SHELLS. A 6-round open-bolt pistol without that key
     * becomes REVOLVER.
     */
    private static ReloadStyle styleOf(IGun gun, ItemStack stack, GunData data, String type) {
        if (gun.useInventoryAmmo(stack) || data.getReloadData().getType() == FeedType.INVENTORY) {
            return ReloadStyle.NONE;
        }
        // The style is based on the base size rather than capacity, so an attachment that enlarges
        // the magazine cannot change the style.
        int baseAmmo = data.getAmmoAmount(); // base mag size, before attachments
        if (baseAmmo <= 1) return ReloadStyle.SINGLE_SHOT;
        if ("shotgun".equals(type) && baseAmmo <= 2 && data.getBolt() == Bolt.OPEN_BOLT) {
            return ReloadStyle.BREAK_ACTION;
        }
        Map<String, Object> params = data.getScriptParam();
        // Only the presence of the "loop" key is checked; its value is never read.
        if (params != null && params.containsKey("loop")) return ReloadStyle.SHELLS;
        if ("pistol".equals(type) && data.getBolt() == Bolt.OPEN_BOLT) return ReloadStyle.REVOLVER;
        return ReloadStyle.MAGAZINE;
    }

    /** Does this gun have a chamber the bolt should be cycled back into? */
    public boolean hasChamber() {
        // True for every bolt kind except OPEN_BOLT, including MANUAL_ACTION.
        return bolt != Bolt.OPEN_BOLT;
    }

    /** Manual-action firearms need the bolt/pump cycled by hand after each shot. */
    public boolean isManualAction() {
        return bolt == Bolt.MANUAL_ACTION;
    }

    /**
     * Manual-action guns whose type is anything other than "shotgun" count as bolt-style, not
     * pump.
     */
    public boolean isPumpAction() {
        return isManualAction() && "shotgun".equals(type);
    }

    public static boolean isOpen(ItemStack stack) {
        // Reads the existing tag without creating one, so a stack with no tag reads as closed.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(OPEN_TAG);
    }

    public static void setOpen(ItemStack stack, boolean open) {
        // Setting the flag may create a tag. Clearing it only touches a tag that already exists,
        // so closing an untouched stack leaves it without a tag.
        if (open) {
            stack.m_41784_().m_128379_(OPEN_TAG, true);
        } else if (stack.m_41783_() != null) {
            stack.m_41783_().m_128473_(OPEN_TAG);
        }
    }
}
