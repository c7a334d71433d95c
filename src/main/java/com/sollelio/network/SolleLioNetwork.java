/*
 * Creates the mod's single network channel, vrmagreload:main at version "1", and registers
 * GunActionPacket on it. That packet is accepted only when it travels from client to server.
 * register has to run before that packet type can be sent.
 */
package com.sollelio.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class SolleLioNetwork {

    private static final String VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("vrmagreload", "main"),
            () -> VERSION, v -> true, v -> true);

    private SolleLioNetwork() {}

    public static void register() {
        // Uses message index 0; any further message type on this channel needs a different index.
        CHANNEL.registerMessage(0, GunActionPacket.class,
                GunActionPacket::encode, GunActionPacket::decode, GunActionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}
