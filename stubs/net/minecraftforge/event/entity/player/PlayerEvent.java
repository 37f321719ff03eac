// Stand-in for Forge's PlayerEvent: events about a player (logging out, changing game mode).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.eventbus.api.Event;

public class PlayerEvent extends Event {
    private final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() { return player; }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) {
            super(player);
        }
    }

    /** Posted by setGameMode before the mode changes; a cancelled one changes nothing. */
    public static class PlayerChangeGameModeEvent extends PlayerEvent {
        private final GameType currentGameMode;
        private final GameType newGameMode;

        public PlayerChangeGameModeEvent(Player player, GameType currentGameMode, GameType newGameMode) {
            super(player);
            this.currentGameMode = currentGameMode;
            this.newGameMode = newGameMode;
        }

        public GameType getCurrentGameMode() { return currentGameMode; }
        public GameType getNewGameMode() { return newGameMode; }
    }
}
