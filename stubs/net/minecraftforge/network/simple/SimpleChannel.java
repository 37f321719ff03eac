// Stand-in for Forge's SimpleChannel: registered messages, encoded and decoded between the server and this host's client.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        // The id is ignored and messages are keyed by class, whereas Forge writes the id as the
        // packet's discriminator.
        messages.put(type, new Message<>(encoder, decoder, handler));
    }

    /** Reaches this host's game client only when the target is the client's player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> registered = lookup(message);
        ServerPlayer client = Minecraft.m_91087_().player;
        if (client != null && client.m_20148_().equals(target.player().m_20148_())) {
            deliver(registered, message, null);
        }
    }

    /** Arrives at the server from the client's player. */
    public <M> void sendToServer(M message) {
        Message<M> registered = lookup(message);
        ServerPlayer client = Minecraft.m_91087_().player;
        ServerPlayer sender = client == null ? null
                : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(client.m_20148_());
        deliver(registered, message, sender);
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> lookup(M message) {
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException(message.getClass().getName() + " is not registered on " + name);
        }
        return registered;
    }

    private <M> void deliver(Message<M> registered, M message, ServerPlayer sender) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registered.encoder().accept(message, buffer);
        M decoded = registered.decoder().apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        // The handler runs at once on the sending thread, whereas Forge runs it on a network
        // thread after the packet arrives.
        registered.handler().accept(decoded, () -> context);
    }
}
