// Stand-in for Minecraft's Screen: a GUI screen with its widgets, drawn and handed the mouse and keyboard.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class Screen {
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
    }

    public void init(Minecraft minecraft, int width, int height) {
        f_96547_ = minecraft.font;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    /** init: the screen adds its widgets */
    protected void m_7856_() {
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        widgets.clear();
        focused = null;
        m_7856_();
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** render: draws the widgets */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.render(graphics, f_96547_, widget == focused);
    }

    /** mouseClicked: the widget under the pointer takes the focus and the click */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        focused = null;
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                focused = widget;
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** A typed character goes to the focused widget. */
    public boolean charTyped(char character) {
        return focused != null && focused.charTyped(character);
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** onClose */
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(null);
    }
}
