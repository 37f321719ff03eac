// Stand-in for Minecraft's AbstractWidget: a rectangle of a screen that draws itself and takes clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Hit-testing here ignores the active and visible flags that Minecraft's AbstractWidget also
 * checks.
 */
public abstract class AbstractWidget {
    protected final int x, y, width, height;
    protected final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void onClick() {
    }

    public boolean charTyped(char character) {
        return false;
    }

    public abstract void render(GuiGraphics graphics, Font font, boolean focused);
}
