// Stand-in for Minecraft's Player (SRG names): an inventory, a game mode the host sets, chat and dropping items,
// with Forge's ITEM_HANDLER capability over the inventory.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

public abstract class Player extends LivingEntity {
    private final Inventory inventory;
    public GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, Inventory inventory) {
        super(level);
        this.inventory = inventory;
    }

    public Inventory m_150109_() { return inventory; }
    @Override public ItemStack m_21205_() { return inventory.m_8020_(inventory.f_35977_); }
    @Override public ItemStack m_21206_() { return inventory.m_8020_(Inventory.OFF_HAND); }
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }
    /** isCreative */
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** Throws the stack on the ground in front of the player. */
    public void m_36176_(ItemStack stack, boolean randomly) {
        // randomly is ignored and no item entity is spawned; the stack is only appended to the
        // level's list. Minecraft's drop creates an ItemEntity in the world and returns it.
        m_9236_().itemsOnGround.add(stack);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (cap != ForgeCapabilities.ITEM_HANDLER) return super.getCapability(cap, side);
        // A new handler over the same inventory is built on every lookup.
        IItemHandler handler = new IItemHandler() {
            public int getSlots() { return inventory.m_6643_(); }
            public ItemStack getStackInSlot(int slot) { return inventory.m_8020_(slot); }

            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                ItemStack in = inventory.m_8020_(slot);
                int n = Math.min(amount, in.m_41613_());
                if (n <= 0) return ItemStack.f_41583_;
                ItemStack out = in.m_41777_();
                out.m_41764_(n);
                if (!simulate) in.m_41764_(in.m_41613_() - n);
                return out;
            }
        };
        return LazyOptional.of(() -> (T) handler);
    }
}
