/*
 * Drives the account flows through the chat screen: registration after a refused short password, a
 * register form that meets an account created meanwhile and turns into login, revalidation of a
 * saved session, and logout. Each test joins as a different player, and Game.join gives every join
 * a new temporary game directory, so the session file checked here belongs to that test alone.
 */
package com.torvonor.simpleonlinechat;

import com.torvonor.simpleonlinechat.client.api.UserApi;
import com.torvonor.simpleonlinechat.client.session.UserSession;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.torvonor.simpleonlinechat.Game.mc;
import static org.junit.jupiter.api.Assertions.*;

/** Register, login, the saved session and logout, each as its own player. */
class AccountTest {

    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    private static Path sessionFile() {
        // Follows mc, which Game.join replaces, so it points into the directory of the player that
        // joined last.
        return mc.f_91069_.toPath().resolve("config/simpleonlinechat-client.json");
    }

    @Test
    void registerChecksThePasswordThenAuthenticatesAndSavesTheSession() throws Exception {
        Game.join("Steve");
        Game.openChat();
        Game.until("No account found for Steve. Please register.");
        mc.click(320, 200);
        mc.key(Game.ENTER);
        assertTrue(Game.frame().contains("Please enter a password."));

        mc.type("abc");
        assertTrue(Game.frame().contains("editbox [**c]"), "all but the last character masked");
        mc.key(Game.ENTER);
        Game.until("\"Password must be 6-16 characters.\" @320,160");

        // Three backspaces remove "abc" before the valid seven-character password is typed.
        Game.clear(3);
        mc.type("secret1");
        mc.key(Game.ENTER);
        Game.until(Game.AUTHENTICATED);
        String saved = Files.readString(sessionFile());
        // The token written to the file must be the one the session holds in memory.
        assertTrue(saved.contains("\"token\": \"" + UserSession.getInstance().getToken() + "\""), saved);
        assertTrue(saved.contains("\"username\": \"Steve\""));
    }

    @Test
    void anAccountMadeMeanwhileSwitchesRegisterToLoginWhichRefusesAWrongPassword() throws Exception {
        Game.join("Alex");
        Game.openChat();
        Game.until("[Register]");
        // The account is created through the API only after the form showed Register, so the
        // form's register attempt meets an existing account.
        Game.registered("Alex");
        mc.click(320, 200);
        mc.type("another1");
        mc.key(Game.ENTER);
        Game.until("An account already exists for this UUID.");
        assertTrue(Game.frame().contains("button [Login]"));

        mc.type("wrongpass");
        mc.key(Game.ENTER);
        Game.until("Incorrect password. Please try again.");
        // Nine backspaces, one for each character of "wrongpass".
        Game.clear(9);
        // Game.registered set the password to the lower-cased name plus "pass".
        mc.type("alexpass");
        mc.key(Game.ENTER);
        Game.until(Game.AUTHENTICATED);
        assertTrue(Files.exists(sessionFile()));
    }

    @Test
    void theSavedSessionIsValidatedOnceAndClearedWhenTheBackendRefusesIt() throws Exception {
        Game.join("Bob");
        Game.registerInUi("bobpass1");
        mc.key(Game.ESCAPE);
        Game.openChat();
        Game.until(Game.AUTHENTICATED);

        UserSession.getInstance().setVerified(false); // as in a new game process
        mc.key(Game.ESCAPE);
        Game.openChat();
        Game.until(() -> UserSession.getInstance().isVerified());
        Game.until(Game.AUTHENTICATED);

        UserSession.getInstance().setVerified(false);
        // The account is deleted outside the client, so the revalidation on the next open is
        // refused and must clear the saved file.
        assertTrue(UserApi.deleteAccount(UserSession.getInstance().getToken(), "bobpass1").success);
        mc.key(Game.ESCAPE);
        Game.openChat();
        Game.until("No account found for Bob. Please register.");
        assertFalse(Files.exists(sessionFile()));
    }

    @Test
    void logoutClearsTheSessionAndHeadsThenOffersLoginAfterFiveSeconds() throws Exception {
        Game.join("Carl");
        Game.registerInUi("carlpass");
        Game.until(() -> !mc.m_91097_().textures().isEmpty());

        mc.click(546, 54);
        assertTrue(Game.frame().contains("Logging out..."));
        assertFalse(Files.exists(sessionFile()));
        assertTrue(mc.m_91097_().textures().isEmpty());
        long start = System.currentTimeMillis();
        Game.until("button [Login]");
        // start is read only after the click has taken effect, so the measured time falls short of
        // the full delay; 4900 leaves room for that.
        assertTrue(System.currentTimeMillis() - start >= 4900);
    }
}
