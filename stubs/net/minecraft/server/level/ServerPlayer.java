// Stand-in for Minecraft's ServerPlayer: a connected player, with its inventory, game mode, position and chat.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    /** inventoryMenu */
    public final AbstractContainerMenu f_36095_ = new AbstractContainerMenu() {
        { addSlots(inventory, inventory.m_6643_()); }
    };
    /** gameMode */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    /** The menu open now: the inventory's, or a chest's. */
    public AbstractContainerMenu containerMenu = f_36095_;
    private ServerLevel level;
    private double x = 0.5, y = 64, z = 0.5;
    private float yRot, xRot;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this.server = server;
        this.level = level;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.profile = new GameProfile(id, name);
    }

    /** getUUID */
    public UUID m_20148_() { return profile.getId(); }

    /** getName */
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** getServer */
    public MinecraftServer m_20194_() { return server; }

    /** serverLevel */
    public ServerLevel m_284548_() { return level; }

    /** isCreative */
    public boolean m_7500_() { return f_8941_.mode == GameType.CREATIVE; }

    /** setGameMode: posts PlayerChangeGameModeEvent; false when the mode is the same or the event is cancelled */
    public boolean m_143403_(GameType mode) {
        if (mode == f_8941_.mode) return false;
        if (MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(this, f_8941_.mode, mode))) {
            return false;
        }
        f_8941_.mode = mode;
        return true;
    }

    /** sendSystemMessage: a chat line in the host's output */
    public void m_213846_(Component message) {
        for (String line : message.getString().split("\n")) {
            Main.print("[" + profile.getName() + "] " + line);
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }

    /** getX */
    public double m_20185_() { return x; }
    /** getY */
    public double m_20186_() { return y; }
    /** getZ */
    public double m_20189_() { return z; }
    /** getEyeHeight */
    public float m_20192_() { return 1.62f; }
    /** getYRot: 0 looks south (+Z), 90 west */
    public float m_146908_() { return yRot; }
    /** getXRot: 90 looks down */
    public float m_146909_() { return xRot; }

    /** getLookAngle: the unit vector along yRot and xRot */
    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** teleportTo */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** Stand-in for Minecraft's ServerPlayerGameMode: the player's game mode. */
    public static class ServerPlayerGameMode {
        private GameType mode = GameType.SURVIVAL;

        /** getGameModeForPlayer */
        public GameType m_9290_() { return mode; }
    }
}
