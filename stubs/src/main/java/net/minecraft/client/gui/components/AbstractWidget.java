// Stand-in for the game's widget base (Minecraft 1.20.1, SRG names): bounds, active and visible flags,
// focus, hover and tooltip, with the game's click rule.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's widget, x and y are fixed here with no setters, and a successful click plays
 * no button sound and calls onClick without the mouse position.
 */
public abstract class AbstractWidget {
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected Component message;
    private Tooltip tooltip;
    private boolean focused;
    private boolean hovered;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_93666_(Component message) { this.message = message; }
    public void m_93692_(boolean focused) { this.focused = focused; }
    public boolean m_93696_() { return focused; }
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public boolean m_274382_() { return hovered; }
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    protected boolean isOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !isOver(mouseX, mouseY)) return false;
        onClick();
        return true;
    }

    protected void onClick() {}

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean m_5534_(char c, int modifiers) { return false; }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        hovered = isOver(mouseX, mouseY);
        renderWidget(graphics);
        if (hovered && tooltip != null) graphics.m_280557_(null, tooltip.message(), mouseX, mouseY);
    }

    protected abstract void renderWidget(GuiGraphics graphics);
}
