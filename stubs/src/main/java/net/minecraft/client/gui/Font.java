// Stand-in for the game's font (Minecraft 1.20.1): GuiGraphics records text instead of drawing glyphs.
package net.minecraft.client.gui;

public class Font {
}
