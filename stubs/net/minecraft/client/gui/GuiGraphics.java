// Stand-in for Minecraft's GuiGraphics: draws a 640x360 GUI (at twice its size) into an image with java.awt.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class GuiGraphics {
    private static final int SCALE = 2;
    private final BufferedImage image =
            new BufferedImage(Minecraft.WIDTH * SCALE, Minecraft.HEIGHT * SCALE, BufferedImage.TYPE_INT_ARGB);
    private final Graphics2D graphics = image.createGraphics();
    private final List<String> strings = new ArrayList<>();
    private Rectangle scissor;

    public GuiGraphics() {
        graphics.scale(SCALE, SCALE);
        graphics.setFont(Font.AWT_FONT);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public BufferedImage getImage() { return image; }

    /** Each string drawn inside the scissor, as "x,y text". */
    public List<String> getStrings() { return strings; }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** drawString(font, text, x, y, colour, shadow): returns the x after the text */
    public int m_280056_(Font font, String text, int x, int y, int colour, boolean shadow) {
        String shown = Font.strip(text);
        int argb = (colour & 0xFC000000) == 0 ? colour | 0xFF000000 : colour;
        if (shadow) {
            graphics.setColor(new Color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true));
            graphics.drawString(shown, x + 1, y + 1 + font.ascent());
        }
        graphics.setColor(new Color(argb, true));
        graphics.drawString(shown, x, y + font.ascent());
        if (scissor == null || scissor.intersects(x, y, Math.max(1, font.m_92895_(text)), 8)) {
            strings.add(x + "," + y + " " + shown);
        }
        return x + font.m_92895_(text);
    }

    /** drawString(font, text, x, y, colour), with a shadow */
    public int m_280488_(Font font, String text, int x, int y, int colour) {
        return m_280056_(font, text, x, y, colour, true);
    }

    /** enableScissor: nothing is drawn outside the rectangle */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissor = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        graphics.setClip(scissor);
    }

    /** disableScissor */
    public void m_280618_() {
        scissor = null;
        graphics.setClip(null);
    }
}
