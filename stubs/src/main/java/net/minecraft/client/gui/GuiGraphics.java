// Stand-in for the game's GuiGraphics (Minecraft 1.20.1, SRG names), not a renderer: it records what
// is drawn (text with position and colour, textures, tooltips, fills and widgets) in order. Anything
// outside the current scissor rectangle is not shown.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    /** One drawn thing; for text the colour is RGB, for fills ARGB. */
    public record Drawn(String kind, String text, int x, int y, int color) {
        @Override
        public String toString() {
            return kind + " " + text + " @" + x + "," + y + (kind.equals("text") ? String.format(" #%06X", color & 0xFFFFFF) : "");
        }
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private int[] scissor;

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        record("fill", (x2 - x1) + "x" + (y2 - y1), x1, y1, color);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        record("text", "\"" + text + "\"", centerX, y, color);
    }

    public void m_280488_(Font font, String text, int x, int y, int color) {
        record("text", "\"" + text + "\"", x, y, color);
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        record("texture", texture + " " + width + "x" + height, x, y, 0);
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
        record("tooltip", "\"" + text.getString() + "\"", mouseX, mouseY, 0);
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissor = new int[] {x1, y1, x2, y2};
    }

    public void m_280618_() {
        scissor = null;
    }

    public void record(String kind, String text, int x, int y, int color) {
        if (scissor != null && (x < scissor[0] || x >= scissor[2] || y + 9 <= scissor[1] || y >= scissor[3])) return;
        drawn.add(new Drawn(kind, text, x, y, color));
    }
}
