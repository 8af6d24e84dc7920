// Stand-in for Forge's mod loading: each class-path root holding META-INF/mods.toml is scanned, its
// @Mod class constructed, its client @Mod.EventBusSubscriber classes registered on the bus they name
// (FORGE: MinecraftForge.EVENT_BUS; MOD: the mod's own bus), then RegisterKeyMappingsEvent is posted
// on the mod bus. Loads once per process.
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.common.Mod;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class ModLoader {
    private static boolean loaded;

    public static synchronized void loadMods() throws Exception {
        if (loaded) return;
        loaded = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // This stub uses mods.toml only to find class-path roots and never reads its contents,
        // while Forge takes the list of mods from it.
        for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            List<Class<?>> classes = new ArrayList<>();
            // This stub loads every class in the root, though it does not initialize them, while
            // Forge reads the annotations from bytecode without loading the classes.
            for (String name : classNames(toml)) classes.add(Class.forName(name, false, loader));
            Map<String, EventBus> modBuses = new HashMap<>();
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod == null) continue;
                modBuses.put(mod.value(), new EventBus());
                type.getDeclaredConstructor().newInstance();
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber == null || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
                if (subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
                    MinecraftForge.EVENT_BUS.register(type);
                } else {
                    String modId = subscriber.modid().isEmpty() ? modBuses.keySet().iterator().next() : subscriber.modid();
                    modBuses.get(modId).register(type);
                }
            }
            for (EventBus modBus : modBuses.values()) modBus.post(new RegisterKeyMappingsEvent());
        }
    }

    /** The classes in the class-path root (directory or jar) that holds this mods.toml. */
    private static List<String> classNames(URL toml) throws Exception {
        List<String> entries = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().forEach(entry -> entries.add(entry.getName()));
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.forEach(file -> entries.add(root.relativize(file).toString().replace(File.separatorChar, '/')));
            }
        }
        return entries.stream()
                .filter(name -> name.endsWith(".class") && !name.endsWith("module-info.class") && !name.endsWith("package-info.class"))
                .map(name -> name.substring(0, name.length() - 6).replace('/', '.'))
                .toList();
    }
}
