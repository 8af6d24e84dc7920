package com.torvonor.simpleonlinechat;

import chatserver.ChatServer;
import com.torvonor.simpleonlinechat.client.api.UserApi;
import com.torvonor.simpleonlinechat.client.session.UserSession;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModLoader;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Drives the game stand-in with the mod loaded as Forge loads it, through the host loop, against the
 * stand-in backend started in-process on a free port.
 */
final class Game {
    static final int KEY_Y = 89, ENTER = 257, ESCAPE = 256, BACKSPACE = 259;
    /** Where the main page's profile icon button is drawn: shown only while authenticated. */
    static final String AUTHENTICATED = "button [] @512,44";

    static ChatServer server;
    static Minecraft mc;

    static void start(String... serverArgs) throws Exception {
        List<String> args = new ArrayList<>(List.of("--port", "0", "--players", "Steve,Alex,Bob,Carl,Dave,Erin,Gus,Hank"));
        args.addAll(List.of(serverArgs));
        server = ChatServer.start(args.toArray(String[]::new));
        System.setProperty("simpleonlinechat.server", "http://localhost:" + server.port());
        ModLoader.loadMods();
    }

    /** Joins a world as the player, with a game directory of its own and no session in memory. */
    static void join(String name) throws Exception {
        mc = new Minecraft(name, Files.createTempDirectory(name).toFile());
        UserSession.getInstance().logout();
        mc.join();
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Registers a player through the mod's API, as that player's own game would, and returns its token. */
    static String registered(String name) {
        return UserApi.register(uuid(name), name.toLowerCase() + "pass").token;
    }

    static String frame() {
        return mc.frame().drawn.stream().map(Object::toString).collect(Collectors.joining("\n"));
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out; the frame shows:\n" + frame());
            mc.tick();
            mc.frame();
            Thread.sleep(10);
        }
    }

    static void until(String shown) throws InterruptedException {
        until(() -> frame().contains(shown));
    }

    static void openChat() throws InterruptedException {
        mc.key(KEY_Y);
        until(() -> mc.f_91080_ != null);
    }

    /** Opens the chat screen and registers the joined player through its form. */
    static void registerInUi(String password) throws InterruptedException {
        openChat();
        until("[Register]");
        mc.click(320, 200);
        mc.type(password);
        mc.key(ENTER);
        until(AUTHENTICATED);
    }

    static void clear(int count) {
        for (int i = 0; i < count; i++) mc.key(BACKSPACE);
    }
}
