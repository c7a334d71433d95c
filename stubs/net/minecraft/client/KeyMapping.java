// Stand-in for Minecraft's KeyMapping (with Forge's constructor): the host queues presses and holds
// the key down; consumeClick takes one queued press.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private int clicks;
    private boolean down;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Key key, String category) {
        this.name = name;
    }

    public String m_90860_() { return name; }
    public void press() { clicks++; }
    public void m_7249_(boolean down) { this.down = down; }
    public boolean m_90857_() { return down; }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
}
