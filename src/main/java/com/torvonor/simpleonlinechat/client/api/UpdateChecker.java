package com.torvonor.simpleonlinechat.client.api;

import com.google.gson.Gson;
import com.torvonor.simpleonlinechat.ModInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Asks the backend for the latest released version of the mod. Like UserApi, any failure yields
 * null.
 */
public class UpdateChecker {

    private static final Gson GSON = new Gson();

    /** @return the latest version when it is not this mod's own, else null. */
    public static String checkForUpdate() {
        try {
            HttpURLConnection conn = HttpClient.openConnection(UserApi.BASE_URL + "mod_update.php");
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != 200) { conn.disconnect(); return null; }
            ModUpdate update;
            try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                update = GSON.fromJson(reader, ModUpdate.class);
            }
            conn.disconnect();
            if (update == null || !update.success || update.version == null
                    || update.version.equals(ModInfo.VERSION)) {
                return null;
            }
            return update.version;
        } catch (Exception e) { return null; }
    }
}
