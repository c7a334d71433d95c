// Stand-in for Minecraft's Connection to an integrated server: the server's player and the
// network channels the server side registered.
package net.minecraft.network;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class Connection {
    public final ServerPlayer player;
    public final Set<ResourceLocation> remoteChannels = new HashSet<>();

    public Connection(ServerPlayer player) {
        this.player = player;
    }
}
