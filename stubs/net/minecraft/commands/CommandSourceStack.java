// Stand-in for Minecraft's CommandSourceStack: who typed a command (a player, or the console when there is none).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** getEntity: null for the console */
    public Entity m_81373_() { return player; }

    /** sendSystemMessage */
    public void m_243053_(Component message) {
        if (player != null) {
            player.m_213846_(message);
            return;
        }
        for (String line : message.getString().split("\n")) Main.print("[console] " + line);
    }

    /** hasPermission: the console and ops have level 4, other players 0 */
    public boolean m_6761_(int level) {
        boolean op = player == null || server.m_6846_().m_11303_(player.m_36316_());
        return (op ? 4 : 0) >= level;
    }
}
