/*
 * Defines the single open-chat key mapping, which defaults to Y in its own category, and registers
 * it on the mod event bus on the client.
 */
package com.torvonor.simpleonlinechat.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "simpleonlinechat", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class KeyBindings {
    /**
     * Read on each tick by SimpleOnlineChat.ClientEvents and used to build the login welcome text.
     */
    public static KeyMapping openChatKey = new KeyMapping(
            "Open Chat",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Y,
            "Simple Online Chat"
    );

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(openChatKey);
    }
}
