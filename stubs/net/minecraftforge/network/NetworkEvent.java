// Stand-in for Forge's NetworkEvent: the context a message handler gets (its sender, the work it runs).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The player who sent a message to the server; null on the client. */
        public ServerPlayer getSender() { return sender; }

        /** Runs the work on the receiving side: this host's client and server share one thread. */
        public void enqueueWork(Runnable work) { work.run(); }

        /** Each message is delivered once, so nothing here reads the flag. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
