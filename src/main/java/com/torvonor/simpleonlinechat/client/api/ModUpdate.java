/*
 * Update record holding a success flag, the version text and the release time as text.
 */
package com.torvonor.simpleonlinechat.client.api;

public class ModUpdate {
    public boolean success;
    public String version;
    public String released_at;
}
