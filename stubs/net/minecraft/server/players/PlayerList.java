// Stand-in for Minecraft's PlayerList: the players online and the operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public void add(ServerPlayer player) { players.add(player); }

    public void remove(ServerPlayer player) { players.remove(player); }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    /** getPlayer: null when offline */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) return player;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            // Names match case-sensitively here, whereas Minecraft's getPlayerByName ignores case.
            if (player.m_36316_().getName().equals(name)) return player;
        }
        return null;
    }

    /** isOp */
    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }

    /** op */
    public void m_5749_(GameProfile profile) { ops.add(profile.getId()); }

    /** deop */
    public void m_5750_(GameProfile profile) { ops.remove(profile.getId()); }
}
