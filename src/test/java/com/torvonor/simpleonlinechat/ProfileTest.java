/*
 * Covers the profile page of the chat screen: its read-only UUID field, the password change that
 * ends in a logout, and the delete-account screen with its cancel, Escape, empty, wrong and right
 * password paths.
 */
package com.torvonor.simpleonlinechat;

import com.torvonor.simpleonlinechat.client.api.UserApi;
import com.torvonor.simpleonlinechat.client.gui.DeleteAccountScreen;
import com.torvonor.simpleonlinechat.client.gui.SimpleChatScreen;

import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.torvonor.simpleonlinechat.Game.mc;
import static org.junit.jupiter.api.Assertions.*;

/** The profile page: its fields, the password change, and the account deletion opened over it. */
class ProfileTest {

    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    @Test
    void profileShowsTheAccountAndChangingThePasswordLogsOut() throws Exception {
        Game.join("Steve");
        Game.registerInUi("secret1");
        mc.click(522, 54);
        Game.until("texture minecraft:dynamic/simpleonlinechat/heads/profile/steve_1 64x64");
        // Typing into the UUID field leaves it unchanged; Game.uuid gives the same offline UUID in
        // its dashed form.
        mc.click(300, 130);
        mc.type("x");
        String frame = Game.frame();
        assertTrue(frame.contains("editbox [" + Game.uuid("Steve") + "]"), "the UUID field takes no input");
        assertTrue(frame.contains("editbox [Steve]"));

        mc.click(340, 210); // Change Password
        assertTrue(Game.frame().contains("\"Please enter a new password.\" @320,230"));
        mc.click(340, 170);
        mc.type("abc");
        mc.key(Game.ENTER);
        assertTrue(Game.frame().contains("\"Password must be 6-16 characters.\" @320,230"));
        // The box still holds "abc", so typing "def" makes "abcdef", six characters, the shortest
        // length accepted; the login check below uses that password.
        mc.type("def");
        mc.key(Game.ENTER);
        Game.until("Password changed. Logging out...");
        Game.until("button [Login]");

        assertFalse(UserApi.login(Game.uuid("Steve"), "secret1").success);
        assertTrue(UserApi.login(Game.uuid("Steve"), "abcdef").success);
    }

    @Test
    void deleteAccountReturnsToTheProfileOrDeletesWithTheRightPassword() throws Exception {
        Game.join("Alex");
        Game.registerInUi("alexpass");
        Screen chat = mc.f_91080_;
        mc.click(522, 54);
        // The delete screen is built with the chat screen as its parent and opened directly
        // through mc.m_91152_.
        mc.m_91152_(new DeleteAccountScreen((SimpleChatScreen) chat));
        mc.click(385, 246); // Cancel
        assertSame(chat, mc.f_91080_);
        // The pause lets a greeting be drawn if returning had left the profile page.
        mc.waitMillis(300);
        assertTrue(Game.frame().contains("button [Change Password]"), "back on the profile page");
        assertFalse(Game.frame().contains("Welcome back"), "no greeting on the profile page");

        mc.m_91152_(new DeleteAccountScreen((SimpleChatScreen) chat));
        mc.key(Game.ESCAPE);
        mc.waitMillis(300);
        assertTrue(Game.frame().contains("button [Change Password]"));
        assertFalse(Game.frame().contains("Welcome back"));

        mc.m_91152_(new DeleteAccountScreen((SimpleChatScreen) chat));
        mc.click(255, 246); // Delete Account
        assertTrue(Game.frame().contains("Please enter your password."));
        mc.click(320, 210);
        mc.type("wrongpass");
        mc.click(255, 246);
        Game.until("Wrong password.");
        mc.click(320, 210);
        // "wrongpass" has nine characters, so nine backspaces empty the box.
        Game.clear(9);
        mc.type("alexpass");
        mc.click(255, 246);
        // On success the parent chat screen comes back and, the account being gone, offers
        // registration again.
        Game.until(() -> mc.f_91080_ == chat);
        Game.until("No account found for Alex. Please register.");
        assertFalse(UserApi.checkUser(Game.uuid("Alex")).exists);
    }
}
