package com.sollelio.network;

import com.sollelio.server.ServerGunOps;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Asks the server to perform one gun-inventory operation on the player's held
 * gun.
 */
public record GunActionPacket(Action action, ResourceLocation gunId, int amount) {

    public enum Action {
        /** Take the magazine out of the gun. */
        MAG_OUT,
        /** Load a fresh magazine. */
        MAG_IN,
        /** Chamber a round. */
        CHAMBER,
        /** Open the action (revolver cylinder / break-action barrel). */
        OPEN_ACTION,
        /** Close the revolver cylinder / snap the break-action shut. */
        CLOSE_ACTION,
        /** Load up to {@code amount} rounds. */
        ADD_ROUNDS
    }

    public static void encode(GunActionPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.m_130085_(msg.gunId);
        buf.m_130130_(msg.amount);
    }

    public static GunActionPacket decode(FriendlyByteBuf buf) {
        return new GunActionPacket(buf.m_130066_(Action.class), buf.m_130281_(), buf.m_130242_());
    }

    public static void handle(GunActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                ServerGunOps.apply(player, msg);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
