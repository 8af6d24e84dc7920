/*
 * A single chat message; its id drives ChatCache.lastId and the next afterId.
 */
package com.torvonor.simpleonlinechat.client.api;

public class Message {
    public int id;
    public String from;
    public String to;
    public String text;
    public boolean outgoing;
    public String createdAt;
}
