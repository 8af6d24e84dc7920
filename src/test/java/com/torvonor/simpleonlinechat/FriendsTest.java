/*
 * Exercises the friends features through the chat screen, while the other side of each exchange is
 * played through UserApi with the tokens of players registered in start. Each test joins as a
 * player of its own with joinWithFriend. Some steps write the client caches directly, to add a
 * friend the backend lacks or to reset a poller's last-poll time, then wait on the frame or the
 * caches.
 */
package com.torvonor.simpleonlinechat;

import com.torvonor.simpleonlinechat.client.api.ChatCache;
import com.torvonor.simpleonlinechat.client.api.Friend;
import com.torvonor.simpleonlinechat.client.api.FriendListCache;
import com.torvonor.simpleonlinechat.client.api.FriendRequestCache;
import com.torvonor.simpleonlinechat.client.api.UserApi;
import com.torvonor.simpleonlinechat.client.gui.SimpleChatScreen;
import com.torvonor.simpleonlinechat.client.session.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConfirmScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.torvonor.simpleonlinechat.Game.mc;
import static org.junit.jupiter.api.Assertions.*;

/** Friend requests, the friends list, the chat, the pollers and the HUD, each with a player of its own. */
class FriendsTest {
    /**
     * Tokens of the players registered in start, for acting as them through UserApi.
     */
    static String alex, bob, carl, erin;

    @BeforeAll
    static void start() throws Exception {
        Game.start();
        alex = Game.registered("Alex");
        bob = Game.registered("Bob");
        carl = Game.registered("Carl");
        erin = Game.registered("Erin");
    }

    /** Registers the player in the chat screen; a friend's request, accepted by the player's token. */
    private static String joinWithFriend(String name, String friend, String friendToken) throws Exception {
        // When friend is non-null, the owner of friendToken sends the request and the new player
        // accepts it with its own token; requests[0] is that request because the player registered
        // just before.
        Game.join(name);
        Game.registerInUi(name.toLowerCase() + "pass");
        String token = UserSession.getInstance().getToken();
        if (friend != null) {
            assertTrue(UserApi.addFriend(friendToken, name).success);
            assertTrue(UserApi.acceptFriendRequest(token, UserApi.getFriendRequests(token).requests[0].id).success);
        }
        return token;
    }

    /**
     * Eight backspaces exceed the six letters of "Nobody", the longest name typed here, so each
     * call submits only the given name; the result is awaited where messages are drawn, at
     * 320,160.
     */
    private static void addFriend(String name, String expected) throws InterruptedException {
        mc.click(280, 89);
        Game.clear(8);
        mc.type(name);
        mc.key(Game.ENTER);
        Game.until("\"" + expected + "\" @320,160");
    }

    @Test
    void friendsPageAddsFriendsAndAcceptsOrRemovesIncomingRequests() throws Exception {
        String steve = joinWithFriend("Steve", null, null);
        mc.click(498, 54);
        Game.until("No pending friend requests.");
        addFriend("", "Please enter a username.");
        addFriend("Nobody", "That player was not found.");
        addFriend("Steve", "You cannot add yourself.");
        addFriend("Alex", "Friend request sent to Alex.");
        addFriend("Alex", "A friend request is already pending.");

        // Sent through the API, so the page shows them only after fetching again.
        UserApi.addFriend(carl, "Steve");
        UserApi.addFriend(bob, "Steve");
        mc.click(498, 54);
        mc.click(498, 54); // the friends page again fetches the requests
        Game.until("texture minecraft:dynamic/simpleonlinechat/heads/friend/bob_1 16x16 @100,146");
        // Carl's request, sent first, is the upper row at y 124; Bob's head at y 146 marks the row
        // below.
        assertTrue(Game.frame().contains("text \"Carl\" @122,124"));
        mc.click(510, 129); // Remove Carl
        // Bob moves up into Carl's row, so the Accept click below uses the Remove click's height.
        Game.until("text \"Bob\" @122,124");
        mc.click(450, 129); // Accept Bob
        Game.until("No pending friend requests.");
        addFriend("Bob", "You are already friends with Bob.");
        assertEquals("Bob", UserApi.getFriendsList(steve).friends[0].username);
        assertEquals(1, UserApi.getFriendsList(steve).friends.length);
    }

    @Test
    void friendsListOpensTheChatWhichSendsScrollsAndRemovesTheFriend() throws Exception {
        String dave = joinWithFriend("Dave", "Erin", erin);
        for (int i = 1; i <= 20; i++) UserApi.sendMessage(erin, "Dave", "message " + i);
        mc.key(Game.ESCAPE);
        Game.openChat();
        // #4CD964 is the colour the chat header pairs with "Online"; Finn, added later, is drawn
        // in #AAAAAA.
        Game.until("text \"Erin\" @104,74 #4CD964");
        Game.until("texture minecraft:dynamic/simpleonlinechat/heads/friendlist/erin_");

        mc.click(150, 80);
        Game.until("\"Erin: message 20 [");
        assertTrue(Game.frame().contains("text \"Chat with Erin\" @246,68"));
        assertTrue(Game.frame().contains("text \"Online\" @246,80 #4CD964"));
        // Ten scroll steps up bring the oldest message to the top row at y 96; ten down return.
        for (int i = 0; i < 10; i++) mc.scroll(400, 200, 1);
        assertTrue(Game.frame().matches("(?s).*text \"Erin: message 1 \\[\\d\\d:\\d\\d]\" @248,96 .*"), "the oldest message");
        for (int i = 0; i < 10; i++) mc.scroll(400, 200, -1);

        mc.click(300, 305);
        mc.type("hello");
        mc.click(530, 307); // Send
        Game.until("\"You: hello [");
        mc.click(300, 305);
        mc.type("   ");
        mc.key(Game.ENTER);
        assertTrue(Game.frame().contains("editbox [   ] @248,298"), "a blank message is not sent");
        mc.type("again");
        mc.key(Game.ENTER);
        Game.until("\"You: again [");
        // Twenty messages from Erin plus "hello" and "again" make 22; after id 0 asks for all of
        // them.
        assertEquals(22, UserApi.getMessages(dave, "Erin", 0).messages.size());

        // Finn is added to the client's cache only, never to the backend; his row is drawn 20
        // pixels under Erin's.
        Friend finn = new Friend();
        finn.username = "Finn";
        finn.lastOnline = "2026-12-01 10:15:30";
        List<Friend> friends = new ArrayList<>(FriendListCache.getFriends());
        friends.add(finn);
        FriendListCache.update(friends);
        assertTrue(Game.frame().contains("text \"Finn\" @104,94 #AAAAAA"));
        UserApi.sendMessage(erin, "Dave", "late");
        // Zeroing the last message poll makes the next tick fetch Erin's chat, now holding "late",
        // and Finn's chat is opened before that fetch ends.
        ChatCache.setMessagesLastPoll(0);
        mc.tick(); // Erin's chat is fetched while Finn's opens
        mc.click(150, 100);
        Game.until(() -> !ChatCache.isMessagesPolling());
        assertFalse(Game.frame().contains("Erin: late"), "Erin's reply stays out of Finn's chat");
        assertTrue(Game.frame().contains("text \"Last online: 2026-12-01 10:15\" @246,80 #AAAAAA"));
        mc.click(230, 78); // the X on Erin's row
        mc.click(375, 166); // No
        assertTrue(Game.frame().contains("text \"Chat with Finn\" @246,68"), "Cancel keeps the open chat");

        mc.click(230, 78); // the X on Erin's row
        // The X asks for confirmation before anything is removed.
        assertInstanceOf(ConfirmScreen.class, mc.f_91080_);
        mc.click(265, 166); // Yes
        assertInstanceOf(SimpleChatScreen.class, mc.f_91080_);
        Game.until(() -> UserApi.getFriendsList(dave).friends.length == 0);
        Game.until(() -> !Game.frame().contains("\"Erin\""));
    }

    @Test
    void pollersKeepTheirIntervals() throws Exception {
        joinWithFriend("Gus", "Bob", bob);
        UserApi.addFriend(alex, "Gus");
        UserApi.sendMessage(bob, "Gus", "hi");
        long now = System.currentTimeMillis();

        // Each last-poll time sits just under its interval, 59 of 60 seconds for requests and
        // friends and 14 of 15 for unread messages, so no poll is due during the 300 ms wait and
        // all counts stay zero.
        FriendRequestCache.setLastPoll(now - 59_000);
        FriendListCache.setLastPoll(now - 59_000);
        ChatCache.setUnreadLastPoll(now - 14_000);
        mc.waitMillis(300);
        assertEquals(0, FriendRequestCache.getCount());
        assertEquals(0, FriendListCache.getFriends().size());
        assertEquals(0, ChatCache.getUnreadCount());

        // 15001 ms is just past the 15-second interval, so the unread poll runs.
        ChatCache.setUnreadLastPoll(now - 15_001);
        Game.until(() -> ChatCache.getUnreadCount() == 1);
        assertEquals(0, FriendRequestCache.getCount());
        FriendRequestCache.setLastPoll(now - 60_001);
        Game.until(() -> FriendRequestCache.getCount() == 1);
        FriendListCache.setLastPoll(now - 60_001);
        Game.until(() -> FriendListCache.getFriends().size() == 1);
    }

    @Test
    void hudShowsTheBadgesAndItsRequestIconOpensTheFriendsPage() throws Exception {
        joinWithFriend("Hank", "Carl", carl);
        UserApi.addFriend(alex, "Hank");
        UserApi.sendMessage(carl, "Hank", "hi");
        mc.key(Game.ESCAPE);
        FriendRequestCache.setLastPoll(0);
        ChatCache.setUnreadLastPoll(0);
        Game.until(() -> FriendRequestCache.getCount() == 1 && ChatCache.getUnreadCount() == 1);

        List<GuiGraphics.Drawn> hud = mc.frame().drawn;
        assertTrue(hud.contains(new GuiGraphics.Drawn("fill", "6x6", 5, 172, 0xFFFFFFFF)), "white while unviewed");
        assertTrue(hud.contains(new GuiGraphics.Drawn("text", "\"1\"", 25, 169, 0xFFFFFF)));
        // The fills and counts near y 170 and y 195 sit by the spots hovered below, 10,178 for
        // requests and 8,200 for messages.
        assertTrue(hud.contains(new GuiGraphics.Drawn("fill", "12x2", 4, 197, 0xFFFFFFFF)));
        assertTrue(hud.contains(new GuiGraphics.Drawn("text", "\"1\"", 23, 193, 0xFFFFFF)));
        mc.move(10, 178);
        assertTrue(Game.frame().contains("tooltip \"New friend requests\""));
        mc.move(8, 200);
        assertTrue(Game.frame().contains("tooltip \"New messages\""));

        mc.click(10, 178);
        assertInstanceOf(SimpleChatScreen.class, mc.f_91080_);
        Game.until(() -> UserSession.getInstance().isVerified() && Game.frame().contains("text \"Alex\" @122,124"));
        Game.until("heads/friend/alex");
        // The pause lets any switch away from the friends page happen before the frame is read.
        mc.waitMillis(300);
        String page = Game.frame();
        assertTrue(page.contains("button [Add]"), "still on the friends page");
        assertFalse(page.contains("Welcome back"), "no greeting on the friends page");
        mc.key(Game.ESCAPE);
        mc.move(10, 178);
        // Viewing only marks the requests viewed: the tooltip changes while Alex's request stays
        // pending on the backend.
        assertTrue(Game.frame().contains("tooltip \"No friend requests\""), "the requests were viewed");
        assertTrue(Arrays.stream(UserApi.getFriendRequests(UserSession.getInstance().getToken()).requests)
                .anyMatch(request -> request.username.equals("Alex")));
    }
}
