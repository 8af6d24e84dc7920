/*
 * A friend entry: username, online flag and last-online time as text.
 */
package com.torvonor.simpleonlinechat.client.api;

public class Friend {
    public String username;
    public boolean online;
    public String lastOnline;
}
