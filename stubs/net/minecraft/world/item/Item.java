// Stand-in for Minecraft's Item: the kind of an item stack, named by its id.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_(getClass().getSimpleName());
    }
}
