// Stand-in for the game's input constants (Minecraft 1.20.1).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
