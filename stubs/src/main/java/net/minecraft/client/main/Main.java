// Stand-in for the game's start (Minecraft 1.20.1 with Forge), not the game: it loads the mods as
// Forge does, then plays the game's part from standard input, one command a line:
//   join | key Y (or a key code: 257 Enter, 256 Escape, 259 Backspace) | type TEXT | click X Y |
//   move X Y | scroll X Y DELTA | wait MS | show | quit        (positions in GUI units, 640 x 360)
// Each command is followed by one tick and one frame, as in the game. Chat lines, opened links and
// screen changes are printed; show renders one frame and prints what it drew (text, widgets,
// textures, tooltips).
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.ModLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Main {
    public static void main(String[] args) throws Exception {
        String username = "Player";
        File gameDir = new File(".");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--username")) username = args[i + 1];
            else if (args[i].equals("--gameDir")) gameDir = new File(args[i + 1]);
        }
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info"); // the game logs at INFO
        Minecraft mc = new Minecraft(username, gameDir);
        ModLoader.loadMods();
        mc.print("Game started as " + username + "; type commands (join, key, type, click, move, scroll, wait, show, quit)");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Screen shown = null;
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.strip().split(" ", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            String[] n = arg.isBlank() ? new String[0] : arg.trim().split("\\s+");
            try {
                switch (parts[0]) {
                    case "join" -> mc.join();
                    case "key" -> mc.key(arg.matches("[A-Za-z]") ? Character.toUpperCase(arg.charAt(0)) : Integer.parseInt(arg.trim()));
                    case "type" -> mc.type(arg);
                    case "click" -> mc.click(Double.parseDouble(n[0]), Double.parseDouble(n[1]));
                    case "move" -> mc.move(Double.parseDouble(n[0]), Double.parseDouble(n[1]));
                    case "scroll" -> mc.scroll(Double.parseDouble(n[0]), Double.parseDouble(n[1]), Double.parseDouble(n[2]));
                    case "wait" -> mc.waitMillis(Long.parseLong(arg.trim()));
                    case "show" -> {
                        for (GuiGraphics.Drawn drawn : mc.frame().drawn) {
                            if (!drawn.kind().equals("fill")) System.out.println("  " + drawn);
                        }
                    }
                    case "quit" -> { return; }
                    case "" -> { }
                    default -> System.out.println("Unknown command: " + parts[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("Bad command: " + line + " (" + e + ")");
            }
            mc.tick();
            mc.frame();
            if (mc.f_91080_ != shown) {
                shown = mc.f_91080_;
                System.out.println("Screen: " + (shown == null ? "none (in game)" : shown.getClass().getSimpleName()));
            }
        }
    }
}
