/*
 * Static, synchronized store of the friend list, with the poll time and in-flight flag used by
 * pollFriendsList.
 */
package com.torvonor.simpleonlinechat.client.api;

import java.util.ArrayList;
import java.util.List;

public class FriendListCache {
    private static List<Friend> friends = new ArrayList<>();
    private static long lastPoll = 0;
    private static boolean polling = false;

    public synchronized static List<Friend> getFriends() {
        return new ArrayList<>(friends);
    }

    public synchronized static void update(List<Friend> newFriends) {
        // Replaces the whole list with a copy of the argument; getFriends also returns copies, so
        // callers never hold the stored list.
        friends = new ArrayList<>(newFriends);
    }

    public synchronized static void clear() {
        // Empties the list and resets the poll bookkeeping for a new connection.
        friends.clear();
        lastPoll = 0;
        polling = false;
    }

    public synchronized static long getLastPoll() { return lastPoll; }
    public synchronized static void setLastPoll(long t) { lastPoll = t; }
    public synchronized static boolean isPolling() { return polling; }
    public synchronized static void setPolling(boolean p) { polling = p; }
}
