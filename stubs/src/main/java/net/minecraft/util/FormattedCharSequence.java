// Stand-in for the game's visual-order text (Minecraft 1.20.1): the text as it is shown.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String getString();
}
