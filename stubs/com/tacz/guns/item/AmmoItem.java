// Stand-in for TaCZ's ammo item: a stack of rounds whose ammo id is in its tag.
package com.tacz.guns.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AmmoItem extends Item {
    public static final AmmoItem INSTANCE = new AmmoItem();

    public static boolean isAmmoOf(ItemStack stack, ResourceLocation ammoId) {
        return stack.m_41720_() instanceof AmmoItem && ammoId.toString().equals(stack.m_41783_().m_128461_("AmmoId"));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_("ammo " + stack.m_41784_().m_128461_("AmmoId"));
    }
}
