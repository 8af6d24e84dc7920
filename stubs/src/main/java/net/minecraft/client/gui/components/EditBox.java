// Stand-in for the game's text box (Minecraft 1.20.1, SRG names): typed characters go in while it is
// visible, focused and editable, up to its max length; Backspace deletes; it shows its value through
// its formatter, or its hint while empty and unfocused.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import java.util.function.BiFunction;

/**
 * Unlike the game's text box, this one has no cursor or selection. Typing always appends at the
 * end, and Backspace (259) is the only key handled, always cutting the last character; there are
 * no arrow, copy or paste keys.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private boolean canLoseFocus = true;
    private Component hint;
    private BiFunction<String, Integer, FormattedCharSequence> formatter = (text, cursor) -> Component.m_237113_(text).m_7532_();

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94144_(String value) { this.value = value.length() > maxLength ? value.substring(0, maxLength) : value; }
    public String m_94155_() { return value; }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        m_94144_(value);
    }

    public void m_94186_(boolean editable) { this.editable = editable; }
    public void m_94190_(boolean canLoseFocus) { this.canLoseFocus = canLoseFocus; }
    public void m_94194_(boolean visible) { this.f_93624_ = visible; }
    public void m_94120_() {} // cursor blink: nothing to draw here
    public void m_94149_(BiFunction<String, Integer, FormattedCharSequence> formatter) { this.formatter = formatter; }
    public void m_257771_(Component hint) { this.hint = hint; }

    @Override
    public void m_93692_(boolean focused) {
        if (canLoseFocus || focused) super.m_93692_(focused);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return f_93624_ && button == 0 && isOver(mouseX, mouseY);
    }

    private boolean canConsumeInput() { return f_93624_ && m_93696_() && editable; }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') return false;
        if (value.length() < maxLength) value += c;
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput() || keyCode != 259) return false;
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics) {
        String shown = value.isEmpty() && hint != null && !m_93696_()
                ? "(" + hint.getString() + ")"
                : formatter.apply(value, 0).getString();
        graphics.record("editbox", "[" + shown + "]", x, y, 0);
    }
}
