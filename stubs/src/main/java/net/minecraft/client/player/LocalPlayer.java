// Stand-in for the game's local player (Minecraft 1.20.1, SRG names): its UUID, and chat lines it shows.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import java.util.UUID;

public class LocalPlayer {
    private final UUID uuid;

    public LocalPlayer(UUID uuid) { this.uuid = uuid; }

    public UUID m_20148_() { return uuid; }

    public void m_5661_(Component message, boolean actionBar) {
        Minecraft.m_91087_().print("[Chat] " + message.getString());
    }
}
