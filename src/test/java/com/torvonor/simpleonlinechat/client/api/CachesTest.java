/*
 * Unit checks on the static client caches: chat history per friend, the unviewed flag of friend
 * requests, and the copying of the friend list.
 */
package com.torvonor.simpleonlinechat.client.api;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The caches' rules that the pollers, the chat and the HUD rest on. */
class CachesTest {

    private static Message message(int id) {
        Message message = new Message();
        message.id = id;
        return message;
    }

    @Test
    void chatHistoryStaysForTheSameFriendAndTheLastIdIsTheHighestSeen() {
        ChatCache.setActiveFriend("Alex");
        // Added out of order: the last id is 5, the highest, not 3, the last added.
        ChatCache.addMessages(List.of(message(5), message(3)));
        assertEquals(5, ChatCache.getLastId());

        // Setting the same friend again keeps both messages; another friend clears them.
        ChatCache.setActiveFriend("Alex");
        assertEquals(2, ChatCache.getMessages().size());

        ChatCache.setActiveFriend("Bob");
        assertEquals(0, ChatCache.getLastId());
        assertTrue(ChatCache.getMessages().isEmpty());
    }

    @Test
    void requestsCountAsUnviewedAfterEachNonEmptyUpdateUntilMarkedViewed() {
        FriendRequest request = new FriendRequest();
        assertFalse(FriendRequestCache.hasUnviewed());
        FriendRequestCache.update(List.of(request));
        assertTrue(FriendRequestCache.hasUnviewed());
        FriendRequestCache.markViewed();
        assertFalse(FriendRequestCache.hasUnviewed());
        FriendRequestCache.update(List.of(request));
        assertTrue(FriendRequestCache.hasUnviewed());
        // An empty update clears the flag without markViewed.
        FriendRequestCache.update(List.of());
        assertFalse(FriendRequestCache.hasUnviewed());
    }

    @Test
    void theFriendListIsCopiedInAndOut() {
        List<Friend> friends = new ArrayList<>(List.of(new Friend()));
        FriendListCache.update(friends);
        // Clearing both the list passed in and the list returned leaves the cache's single friend
        // in place.
        friends.clear();
        FriendListCache.getFriends().clear();
        assertEquals(1, FriendListCache.getFriends().size());
    }
}
