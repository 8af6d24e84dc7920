// Stand-in for the game's Util (Minecraft 1.20.1, SRG names): the clock, the background executor
// (daemon threads) and the platform, whose "open URL" prints the URL it would open in the browser.
package net.minecraft;

import net.minecraft.client.Minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Util {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });

    public static long m_137550_() { return System.currentTimeMillis(); }
    public static ExecutorService m_183991_() { return BACKGROUND; }
    public static OS m_137581_() { return OS.LINUX; }

    public enum OS {
        LINUX;

        public void m_137646_(String url) { Minecraft.m_91087_().print("[Browser] Opening " + url); }
    }
}
