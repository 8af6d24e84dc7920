// Stand-in for the game's key mappings (Minecraft 1.20.1, SRG names): a key press counts a click on
// each registered mapping of that key, and consumeClick takes one.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();

    private final String name;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public Component m_90863_() {
        return Component.m_237113_(keyCode >= 'A' && keyCode <= 'Z' ? String.valueOf((char) keyCode) : "Key " + keyCode);
    }

    /** Adds a mapping to the game's controls, as Forge's RegisterKeyMappingsEvent does. */
    public static void register(KeyMapping mapping) {
        REGISTERED.add(mapping);
    }

    public static void click(int keyCode) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.keyCode == keyCode) mapping.clickCount++;
        }
    }

    @Override
    public String toString() { return category + ": " + name; }
}
