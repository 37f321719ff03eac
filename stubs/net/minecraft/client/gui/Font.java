// Stand-in for Minecraft's Font: the width of a text as GuiGraphics draws it, formatting codes left out.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {
    static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(AWT_FONT);

    /** The text as drawn: each formatting code (§ and the character after it) left out. */
    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }

    /** width */
    public int m_92895_(String text) {
        return metrics.stringWidth(strip(text));
    }

    int ascent() {
        return metrics.getAscent();
    }
}
