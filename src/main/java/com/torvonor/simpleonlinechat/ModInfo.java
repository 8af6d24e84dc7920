/*
 * Loads the mod id, name and version once, in a static initializer, from the classpath resource
 * simpleonlinechat/mod.properties; other code reads the constants, such as the welcome text shown
 * on login.
 */
package com.torvonor.simpleonlinechat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ModInfo {
    private static final Properties PROPERTIES = new Properties();

    public static final String ID;
    public static final String NAME;
    public static final String VERSION;

    static {
        try (InputStream input = ModInfo.class.getClassLoader().getResourceAsStream("simpleonlinechat/mod.properties")) {
            // A missing resource is not treated as an error: PROPERTIES stays empty and ID, NAME
            // and VERSION all end up null.
            if (input != null) {
                PROPERTIES.load(input);
            }
        } catch (IOException e) {
            // A read failure aborts class initialization, so any first use of ModInfo fails.
            throw new RuntimeException("Failed to load mod.properties", e);
        }

        ID = PROPERTIES.getProperty("mod_id");
        NAME = PROPERTIES.getProperty("mod_name");
        VERSION = PROPERTIES.getProperty("mod_version");
    }
}
