// Stand-in for Minecraft's GameType: the game modes.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** getName: "survival", "creative", ... */
    public String m_46405_() {
        return name().toLowerCase(Locale.ROOT);
    }
}
