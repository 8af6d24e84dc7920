package com.torvonor.simpleonlinechat.client.session;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Stores user session data (token, uuid, username) both in memory and on disk.
 *
 * On disk: {@code .minecraft/config/simpleonlinechat-client.json}
 */
public class UserSession {

    private static final String CONFIG_FILE_NAME = "simpleonlinechat-client.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static UserSession instance;

    private boolean loggedIn;

    /**
     * Whether this session has been confirmed. Transient (not serialized) — a session
     * loaded from disk starts unverified.
     */
    private transient boolean verified;

    private UUID uuid;
    private String username;
    private String token;

    private UserSession() {}

    /**
     * Created on first call and reused afterwards.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /** Marks the session as logged in and verified. */
    public void login(UUID uuid, String username, String token) {
        this.loggedIn = true;
        this.verified = true;
        this.uuid = uuid;
        this.username = username;
        this.token = token;
    }

    public void logout() {
        this.loggedIn = false;
        this.verified = false;
        this.uuid = null;
        this.username = null;
        this.token = null;
        // Deleting the file makes a later load() return false instead of restoring the old
        // session.
        clear();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    // ==================== File I/O ====================

    /** Writes the session as pretty-printed JSON to {@code .minecraft/config/simpleonlinechat-client.json}. */
    public void save() {
        try {
            Path configDir = Minecraft.m_91087_().f_91069_.toPath().resolve("config");
            // Creates the config directory if it is absent, so the first save does not fail on a
            // missing directory.
            Files.createDirectories(configDir);

            Path configFile = configDir.resolve(CONFIG_FILE_NAME);

            try (Writer writer = Files.newBufferedWriter(configFile)) {
                // Serializes loggedIn, uuid, username and token; verified is transient, so it is
                // never written.
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            // Fail silently
        }
    }

    /** Loads the session from {@code .minecraft/config/simpleonlinechat-client.json}. @return true on success. */
    public boolean load() {
        try {
            Path configFile = Minecraft.m_91087_().f_91069_.toPath()
                    .resolve("config").resolve(CONFIG_FILE_NAME);

            // No file means no saved session.
            if (!Files.exists(configFile)) {
                return false;
            }

            try (Reader reader = Files.newBufferedReader(configFile)) {
                UserSession loaded = GSON.fromJson(reader, UserSession.class);
                // Only a non-empty token counts as a saved session. The stored loggedIn value is
                // ignored and forced to true, and verified is left unchanged on this instance.
                if (loaded != null && loaded.token != null && !loaded.token.isEmpty()) {
                    this.loggedIn = true;
                    this.uuid = loaded.uuid;
                    this.username = loaded.username;
                    this.token = loaded.token;
                    return true;
                }
            }
        } catch (IOException | JsonParseException e) {
            // Fail silently
        }
        // Reached on an empty file, a missing or empty token, malformed JSON or an I/O error; this
        // instance's fields are then left as they were.
        return false;
    }

    /** Deletes the saved session file. */
    public void clear() {
        try {
            Path configFile = Minecraft.m_91087_().f_91069_.toPath()
                    .resolve("config").resolve(CONFIG_FILE_NAME);

            Files.deleteIfExists(configFile);
        } catch (IOException e) {
            // Fail silently
        }
    }
}
