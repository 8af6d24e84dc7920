/*
 * Holds the state of the open conversation and the unread counter behind one class-wide lock. That
 * state is the active friend, the messages received for that friend, the highest message id seen,
 * and the poll timestamps and in-flight flags used by the client tick pollers. Switching or
 * clearing the friend discards the messages and resets lastId to 0, so the next poll fetches the
 * history again from the start.
 */
package com.torvonor.simpleonlinechat.client.api;

import java.util.ArrayList;
import java.util.List;

public class ChatCache {
    private static String activeFriend = "";
    private static List<Message> messages = new ArrayList<>();
    private static int lastId = 0;
    private static int unreadCount = 0;
    private static long unreadLastPoll = 0;
    private static long messagesLastPoll = 0;
    private static boolean messagesPolling = false;
    private static boolean unreadPolling = false;

    public synchronized static String getActiveFriend() { return activeFriend; }
    public synchronized static void setActiveFriend(String friend) {
        // Setting the same friend again keeps the loaded messages; a null friend throws
        // NullPointerException.
        if (!friend.equals(activeFriend)) {
            activeFriend = friend;
            messages = new ArrayList<>();
            lastId = 0;
        }
    }
    public synchronized static void clearActive() {
        activeFriend = "";
        messages = new ArrayList<>();
        lastId = 0;
    }

    /**
     * Returns a copy, so callers can iterate over it while the pollers add messages.
     */
    public synchronized static List<Message> getMessages() { return new ArrayList<>(messages); }
    public synchronized static int getLastId() { return lastId; }
    /**
     * Appends in the order given without dropping duplicates and keeps lastId at the highest id:
     * with lastId 5 and ids 6, 8, 7, lastId ends at 8.
     */
    public synchronized static void addMessages(List<Message> incoming) {
        for (Message m : incoming) {
            if (m.id > lastId) lastId = m.id;
            messages.add(m);
        }
    }

    public synchronized static int getUnreadCount() { return unreadCount; }
    public synchronized static void setUnreadCount(int c) { unreadCount = c; }

    /**
     * Full reset used on login; unlike clearActive, it also zeroes the unread state and the poll
     * bookkeeping.
     */
    public synchronized static void clear() {
        activeFriend = "";
        messages = new ArrayList<>();
        lastId = 0;
        unreadCount = 0;
        unreadLastPoll = 0;
        messagesLastPoll = 0;
        messagesPolling = false;
        unreadPolling = false;
    }

    public synchronized static long getUnreadLastPoll() { return unreadLastPoll; }
    public synchronized static void setUnreadLastPoll(long t) { unreadLastPoll = t; }
    public synchronized static boolean isUnreadPolling() { return unreadPolling; }
    public synchronized static void setUnreadPolling(boolean p) { unreadPolling = p; }
    public synchronized static long getMessagesLastPoll() { return messagesLastPoll; }
    public synchronized static void setMessagesLastPoll(long t) { messagesLastPoll = t; }
    public synchronized static boolean isMessagesPolling() { return messagesPolling; }
    public synchronized static void setMessagesPolling(boolean p) { messagesPolling = p; }
}
