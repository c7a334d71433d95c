// Stand-in for Forge's SimpleChannel: a message sent to the server is printed, encoded into a byte buffer,
// decoded and handled with the server player as its sender.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    public final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public boolean hasMessages() { return !messages.isEmpty(); }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        // Index and direction are ignored in this stub, unlike Forge, which writes the index as
        // the message discriminator; registering a class again replaces its entry.
        messages.put(type, new Message<>(encoder, decoder, handler));
    }

    public boolean isRemotePresent(Connection connection) {
        return connection.remoteChannels.contains(name);
    }

    @SuppressWarnings("unchecked")
    public <M> void sendToServer(M msg) {
        ClientPacketListener listener = Minecraft.m_91087_().m_91403_();
        Message<M> message = (Message<M>) messages.get(msg.getClass());
        if (listener == null || message == null) throw new IllegalStateException("cannot send " + msg);
        Connection connection = listener.m_104910_();
        System.out.println("[packet to server] " + msg);
        if (!isRemotePresent(connection)) return;
        FriendlyByteBuf buf = new FriendlyByteBuf();
        message.encoder.accept(msg, buf);
        NetworkEvent.Context context = new NetworkEvent.Context(connection.player);
        // Decoded and handled in place, where Forge sends the packet over the connection.
        message.handler.accept(message.decoder.apply(buf), () -> context);
    }

    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }
}
