/*
 * Checks what the mod does outside its own pages: the open-chat key it registers, the greeting and
 * cache reset on joining a world, that the key does nothing while a screen is open, and that links
 * open only after confirmation.
 */
package com.torvonor.simpleonlinechat;

import com.torvonor.simpleonlinechat.client.KeyBindings;
import com.torvonor.simpleonlinechat.client.api.FriendRequest;
import com.torvonor.simpleonlinechat.client.api.FriendRequestCache;
import com.torvonor.simpleonlinechat.client.gui.SimpleChatScreen;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.torvonor.simpleonlinechat.Game.mc;
import static org.junit.jupiter.api.Assertions.*;

/** Loading, joining a world, the open-chat key and the links. */
class GameTest {

    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    @Test
    void loadingRegistersTheOpenChatKeyAndJoiningGreetsAndResetsTheCaches() throws Exception {
        // Matches Game.KEY_Y, 89, the GLFW key code for Y.
        assertEquals("Y", KeyBindings.openChatKey.m_90863_().getString());
        FriendRequest request = new FriendRequest();
        request.username = "Alex";
        // Seeded before joining so the zero count below shows that the join reset it.
        FriendRequestCache.update(List.of(request));

        Game.join("Steve");

        assertTrue(mc.output.contains("[Chat] Simple Online Chat v" + ModInfo.VERSION + " - To open chat press Y"));
        assertEquals(0, FriendRequestCache.getCount());
        // Gives the update check time to answer; UpdateChecker returns null when the latest
        // version equals ModInfo.VERSION.
        mc.waitMillis(500);
        assertTrue(mc.output.stream().noneMatch(line -> line.contains("New update available")),
                "the backend's latest version is the mod's own");
    }

    @Test
    void openChatKeyOpensTheChatScreenOnlyWhileNoScreenIsOpen() throws Exception {
        Game.join("Steve");
        Game.openChat();
        Screen open = mc.f_91080_;
        assertInstanceOf(SimpleChatScreen.class, open);

        // Presses the key with the chat screen already open; after the tick it must still be the
        // same instance.
        KeyMapping.click(Game.KEY_Y);
        mc.tick();
        assertSame(open, mc.f_91080_);
    }

    @Test
    void linksAskForConfirmationThenOpenAndReturnToTheChatScreen() throws Exception {
        Game.join("Steve");
        Game.openChat();
        Screen chat = mc.f_91080_;

        mc.click(230, 346); // CurseForge
        assertInstanceOf(ConfirmLinkScreen.class, mc.f_91080_);
        mc.click(265, 166); // Yes
        assertTrue(mc.output.contains("[Browser] Opening https://www.curseforge.com/minecraft/mc-mods/simple-online-chat"));
        assertSame(chat, mc.f_91080_);

        mc.click(410, 346); // Donate
        mc.click(375, 166); // No
        // Choosing No opens nothing.
        assertTrue(mc.output.stream().noneMatch(line -> line.contains("donate")));
        assertSame(chat, mc.f_91080_);
    }
}
