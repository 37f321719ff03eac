// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters while it has the focus.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Characters are only appended at the end, with no cursor, selection or filter; setValue skips the
 * responder, which Minecraft's EditBox calls, and a full box refuses a character Minecraft's would
 * consume.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) { this.maxLength = maxLength; }

    /** setValue */
    public void m_94144_(String value) { this.value = value; }

    /** setBordered */
    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    /** setHint: shown while the box is empty */
    public void m_257771_(Component hint) { this.hint = hint; }

    /** setResponder: called with the new text on each change */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    @Override
    public boolean charTyped(char character) {
        if (value.length() >= maxLength) return false;
        value += character;
        if (responder != null) responder.accept(value);
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, Font font, boolean focused) {
        if (bordered) {
            graphics.m_280509_(x, y, x + width, y + height, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        }
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !focused) {
            graphics.m_280488_(font, hint.getString(), x + 4, textY, 0xFF808080);
        } else {
            graphics.m_280488_(font, value + (focused ? "_" : ""), x + 4, textY, 0xFFE0E0E0);
        }
    }
}
