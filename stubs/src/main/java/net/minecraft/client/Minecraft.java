// Stand-in for the game's client class (Minecraft 1.20.1, SRG names), not the game: one instance,
// the members the mod uses, and the host loop (tick, frame, input, join) that the game itself plays.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final MouseHandler f_91067_ = new MouseHandler();
    public final Font f_91062_ = new Font();
    public final File f_91069_;
    public final String username;
    /** Everything the game shows outside its frames (chat lines, opened links), in order. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());

    private final Window window = new Window(1920, 1080, 3);
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(String username, File gameDirectory) {
        this.username = username;
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }
    public Window m_91268_() { return window; }
    public TextureManager m_91097_() { return textureManager; }

    /** Queues work for the client thread; the next tick runs it. */
    public void execute(Runnable task) { tasks.add(task); }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.init(this, window.m_85445_(), window.m_85446_());
    }

    // ---- the host's part ----

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public void join() {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        f_91074_ = new LocalPlayer(uuid);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Renders one frame: the in-game HUD while a player is in a world, then the screen. */
    public GuiGraphics frame() {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        if (f_91080_ != null) {
            double scale = window.m_85449_();
            f_91080_.m_88315_(graphics, (int) (f_91067_.m_91589_() / scale), (int) (f_91067_.m_91594_() / scale), 0);
        }
        return graphics;
    }

    /** Ticks at 20 a second, rendering a frame after each, for at least the given time. */
    public void waitMillis(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            tick();
            frame();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    public void key(int keyCode) {
        if (f_91080_ != null) f_91080_.m_7933_(keyCode, 0, 0);
        else KeyMapping.click(keyCode);
    }

    public void type(String text) {
        if (f_91080_ == null) return;
        for (char c : text.toCharArray()) f_91080_.m_5534_(c, 0);
    }

    public void move(double x, double y) {
        f_91067_.setPosition(x * window.m_85449_(), y * window.m_85449_());
    }

    /** A left click in GUI units: to the screen, or with none open, held down for one tick in game. */
    public void click(double x, double y) {
        move(x, y);
        if (f_91080_ != null) {
            f_91080_.m_6375_(x, y, 0);
        } else {
            f_91067_.setLeftPressed(true);
            tick();
            f_91067_.setLeftPressed(false);
        }
    }

    public void scroll(double x, double y, double delta) {
        move(x, y);
        if (f_91080_ != null) f_91080_.m_6050_(x, y, delta);
    }
}
