/*
 * Unread reply; count replaces the unread count in ChatCache only when success is true.
 */
package com.torvonor.simpleonlinechat.client.api;

public class UnreadResponse {
    public boolean success;
    public String error;
    public int count;
}
