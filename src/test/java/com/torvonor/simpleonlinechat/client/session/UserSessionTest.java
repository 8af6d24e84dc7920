/*
 * Saves, loads and clears the session file under a JUnit temporary game directory, and checks
 * which saved files load() refuses.
 */
package com.torvonor.simpleonlinechat.client.session;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The session file under the game directory: saved, loaded and cleared. */
class UserSessionTest {
    @TempDir
    Path gameDir;

    @Test
    void aSavedSessionLoadsWithoutItsVerifiedFlagAndLogoutDeletesIt() throws Exception {
        // The instance is not kept; the file checked below lies under the directory passed to it.
        new Minecraft("Steve", gameDir.toFile());
        Path file = gameDir.resolve("config/simpleonlinechat-client.json");
        UserSession session = UserSession.getInstance();
        UUID uuid = UUID.randomUUID();
        session.login(uuid, "Steve", "token1");
        session.save();
        // The verified flag is not written to the file.
        assertFalse(Files.readString(file).contains("verified"));
        assertTrue(session.load());
        assertEquals(uuid, session.getUuid());

        session.logout();
        assertFalse(Files.exists(file));
        assertFalse(session.load());
        assertFalse(session.isLoggedIn());
    }

    @Test
    void aSavedSessionWithAnEmptyTokenOrMalformedJsonIsNotRestored() throws Exception {
        new Minecraft("Steve", gameDir.toFile());
        Files.createDirectories(gameDir.resolve("config"));
        // The file says logged in but carries an empty token; load() must refuse it and leave the
        // username null.
        Files.writeString(gameDir.resolve("config/simpleonlinechat-client.json"),
                "{\"loggedIn\": true, \"username\": \"Steve\", \"token\": \"\"}");
        assertFalse(UserSession.getInstance().load());
        assertNull(UserSession.getInstance().getUsername());
        // Cut off mid-object, so the JSON cannot be parsed.
        Files.writeString(gameDir.resolve("config/simpleonlinechat-client.json"), "{\"token\": ");
        assertFalse(UserSession.getInstance().load(), "a malformed file is not restored");
    }
}
