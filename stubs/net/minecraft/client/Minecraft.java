// Stand-in for Minecraft's game client: its player and the screen open on its 640x360 window.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    /** screen */
    public Screen f_91080_;
    /** The player whose client this is; null until the host names one. */
    public ServerPlayer player;
    public final Font font = new Font();
    private int mouseX, mouseY;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen: sets the field, then sizes and initialises the screen; null closes it */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }

    /** Draws the open screen as a frame would, with the mouse where it was last put. */
    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics();
        f_91080_.m_88315_(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    /** The mouse moves to x, y; the frame is drawn, then the screen takes the click. */
    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        render();
        f_91080_.m_6375_(x, y, 0);
    }

    public void scroll(int x, int y, double delta) {
        mouseX = x;
        mouseY = y;
        render();
        f_91080_.m_6050_(x, y, delta);
    }
}
