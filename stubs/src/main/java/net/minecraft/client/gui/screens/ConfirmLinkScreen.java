// Stand-in for the game's "open this link?" screen (Minecraft 1.20.1, SRG names).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

public class ConfirmLinkScreen extends ConfirmScreen {
    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        super(callback, Component.m_237113_(trusted ? "Do you want to open this link?"
                : "Do you want to open this link? Never open links from people you don't trust!"), Component.m_237113_(url));
    }
}
