/*
 * Static, synchronized store of pending friend requests, plus a viewed flag, the poll time and an
 * in-flight flag. getCount decides whether the client tick checks for clicks on the HUD icon.
 */
package com.torvonor.simpleonlinechat.client.api;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestCache {
    private static List<FriendRequest> requests = new ArrayList<>();
    /**
     * Starts as true, so an empty cache reports nothing unviewed.
     */
    private static boolean viewed = true;
    private static long lastPoll = 0;
    private static boolean polling = false;

    public synchronized static List<FriendRequest> getRequests() {
        return new ArrayList<>(requests);
    }

    public synchronized static int getCount() {
        return requests.size();
    }

    public synchronized static boolean hasUnviewed() {
        // True only when there is at least one request and markViewed has not been called since
        // the last non-empty update.
        return !requests.isEmpty() && !viewed;
    }

    public synchronized static void update(List<FriendRequest> newRequests) {
        requests = new ArrayList<>(newRequests);
        // Any non-empty update marks the requests unviewed again, even if they match the last
        // poll; an empty update leaves the flag as it was.
        if (!requests.isEmpty()) viewed = false;
    }

    public synchronized static void markViewed() {
        viewed = true;
    }

    public synchronized static void clear() {
        requests.clear();
        viewed = true;
        lastPoll = 0;
        polling = false;
    }

    public synchronized static long getLastPoll() { return lastPoll; }
    public synchronized static void setLastPoll(long t) { lastPoll = t; }
    public synchronized static boolean isPolling() { return polling; }
    public synchronized static void setPolling(boolean p) { polling = p; }
}
