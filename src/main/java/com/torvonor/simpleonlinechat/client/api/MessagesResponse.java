/*
 * Messages reply; the list is added to ChatCache only when success is true and it is non-null.
 */
package com.torvonor.simpleonlinechat.client.api;

import java.util.List;

public class MessagesResponse {
    public boolean success;
    public String error;
    public List<Message> messages;
}
