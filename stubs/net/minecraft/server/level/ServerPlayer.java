// Stand-in for Minecraft's ServerPlayer: the integrated server's side of the player.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public ServerPlayer(Level level, Inventory inventory) {
        super(level, inventory);
    }
}
