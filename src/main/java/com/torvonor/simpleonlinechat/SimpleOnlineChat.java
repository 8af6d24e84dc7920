/*
 * Mod entry point plus the client event handlers that drive the online chat. On each client tick,
 * once f_91074_ is set, up to four pollers send requests on the Util.m_183991_() executor at fixed
 * intervals and hand the results back through Minecraft.m_91087_().execute into the static caches.
 * The tick then opens SimpleChatScreen on a key press or on a click on the friend request icon.
 * Every poller follows the same order: interval check, in-flight flag check and token check, then
 * it stamps the time and sets the flag before dispatch. On login the caches are wiped and, once
 * per process, an update check runs.
 */
package com.torvonor.simpleonlinechat;

import com.mojang.logging.LogUtils;
import com.torvonor.simpleonlinechat.client.KeyBindings;
import com.torvonor.simpleonlinechat.client.api.ChatCache;
import com.torvonor.simpleonlinechat.client.api.FriendListCache;
import com.torvonor.simpleonlinechat.client.api.FriendRequestCache;
import com.torvonor.simpleonlinechat.client.api.FriendRequestsResponse;
import com.torvonor.simpleonlinechat.client.api.FriendsListResponse;
import com.torvonor.simpleonlinechat.client.api.MessagesResponse;
import com.torvonor.simpleonlinechat.client.api.UnreadResponse;
import com.torvonor.simpleonlinechat.client.api.UpdateChecker;
import com.torvonor.simpleonlinechat.client.api.UserApi;
import com.torvonor.simpleonlinechat.client.gui.FriendRequestHud;
import com.torvonor.simpleonlinechat.client.gui.SimpleChatScreen;
import com.torvonor.simpleonlinechat.client.session.UserSession;

import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod("simpleonlinechat")
public class SimpleOnlineChat {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Static, so it survives rejoins; it is set only in onClientLoggedIn.
     */
    private static boolean updateChecked = false;

    public SimpleOnlineChat() {
        LOGGER.info("Simple Online Chat loaded successfully");
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Mod.EventBusSubscriber(value = Dist.CLIENT)
    public static class ClientEvents {

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Tick events fire for both phases; handling only END runs the polls once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // Nothing runs while f_91074_ is null, not even polling.
            if (mc.f_91074_ == null) return;

            // Poll friend requests, friends, unread count and messages in background
            pollFriendRequests();
            pollFriendsList();
            pollUnread();
            // Polling runs before the screen check below, so the caches keep refreshing while
            // SimpleChatScreen or any other screen is open.
            pollMessages();

            // Skip chat open key when a screen is already open
            if (mc.f_91080_ != null) return;

            // Open chat key
            if (KeyBindings.openChatKey.m_90859_()) {
                // Returning here means a key press and an icon click in the same tick open only
                // one screen.
                mc.m_91152_(new SimpleChatScreen());
                return;
            }

            // Friend request HUD icon click (only when no screen is open)
            if (FriendRequestCache.getCount() > 0) {
                // Scales m_91589_ by the ratio m_85445_ / m_85443_ so it can be compared with
                // lastIconX and ICON_SIZE; for example, 400 with a ratio of 960 / 1920 gives mx
                // 200.
                double mx = mc.f_91067_.m_91589_() * mc.m_91268_().m_85445_() / mc.m_91268_().m_85443_();
                double my = mc.f_91067_.m_91594_() * mc.m_91268_().m_85446_() / mc.m_91268_().m_85444_();
                // The hit test runs only while m_91560_() returns true. The icon bounds are
                // inclusive, so with ix 10 any mx from 10 to 10 + ICON_SIZE counts as a hit.
                if (mc.f_91067_.m_91560_()) {
                    int ix = FriendRequestHud.lastIconX;
                    int iy = FriendRequestHud.lastIconY;
                    if (mx >= ix && mx <= ix + FriendRequestHud.ICON_SIZE && my >= iy && my <= iy + FriendRequestHud.ICON_SIZE) {
                        // Set before the screen is built so that SimpleChatScreen can read it.
                        SimpleChatScreen.openInFriends = true;
                        mc.m_91152_(new SimpleChatScreen());
                    }
                }
            }
        }

        /**
         * Refreshes FriendRequestCache once 60_000 has passed on Util.m_137550_(). lastPoll is
         * stamped before the request, so a failed or null response still waits the full interval.
         * The polling flag blocks a second request while one is in flight.
         */
        private static void pollFriendRequests() {
            long now = Util.m_137550_();
            if (now - FriendRequestCache.getLastPoll() < 60_000) return;
            if (FriendRequestCache.isPolling()) return;

            String token = UserSession.getInstance().getToken();
            if (token == null || token.isEmpty()) return;

            FriendRequestCache.setLastPoll(now);
            FriendRequestCache.setPolling(true);

            // The UserApi call runs on the Util.m_183991_() executor with the token captured
            // above.
            Util.m_183991_().execute(() -> {
                FriendRequestsResponse response = UserApi.getFriendRequests(token);
                Minecraft.m_91087_().execute(() -> {
                    // The flag is cleared on every outcome, including a null response, so one
                    // failure does not stop later polls; the cache is replaced only on success
                    // with a non-null array.
                    FriendRequestCache.setPolling(false);
                    if (response != null && response.success && response.requests != null) {
                        FriendRequestCache.update(Arrays.asList(response.requests));
                    }
                });
            });
        }

        /**
         * Same scheme as pollFriendRequests, on the same 60_000 interval, for FriendListCache; a
         * successful response replaces the whole list.
         */
        private static void pollFriendsList() {
            long now = Util.m_137550_();
            if (now - FriendListCache.getLastPoll() < 60_000) return;
            if (FriendListCache.isPolling()) return;

            String token = UserSession.getInstance().getToken();
            if (token == null || token.isEmpty()) return;

            FriendListCache.setLastPoll(now);
            FriendListCache.setPolling(true);

            Util.m_183991_().execute(() -> {
                FriendsListResponse response = UserApi.getFriendsList(token);
                Minecraft.m_91087_().execute(() -> {
                    FriendListCache.setPolling(false);
                    if (response != null && response.success && response.friends != null) {
                        FriendListCache.update(Arrays.asList(response.friends));
                    }
                });
            });
        }

        /**
         * Same scheme on a 15_000 interval; only the count is stored, and a failed response leaves
         * the old count in place.
         */
        private static void pollUnread() {
            long now = Util.m_137550_();
            if (now - ChatCache.getUnreadLastPoll() < 15_000) return;
            if (ChatCache.isUnreadPolling()) return;

            String token = UserSession.getInstance().getToken();
            if (token == null || token.isEmpty()) return;

            ChatCache.setUnreadLastPoll(now);
            ChatCache.setUnreadPolling(true);

            Util.m_183991_().execute(() -> {
                UnreadResponse response = UserApi.getUnreadCount(token);
                Minecraft.m_91087_().execute(() -> {
                    ChatCache.setUnreadPolling(false);
                    if (response != null && response.success) {
                        ChatCache.setUnreadCount(response.count);
                    }
                });
            });
        }

        /**
         * Fetches messages newer than ChatCache.getLastId() for the active friend on a 15_000
         * interval. With no active friend (an empty string), nothing is requested and the poll
         * time is not stamped.
         */
        private static void pollMessages() {
            String active = ChatCache.getActiveFriend();
            if (active.isEmpty()) return;

            long now = Util.m_137550_();
            if (now - ChatCache.getMessagesLastPoll() < 15_000) return;
            if (ChatCache.isMessagesPolling()) return;

            String token = UserSession.getInstance().getToken();
            if (token == null || token.isEmpty()) return;

            // The friend and afterId are taken now, before the request is queued. The response is
            // added only while that friend is still active and the cache still ends at afterId, so
            // a reply that lands after a switch or a rejoin is dropped.
            int afterId = ChatCache.getLastId();

            ChatCache.setMessagesLastPoll(now);
            ChatCache.setMessagesPolling(true);

            Util.m_183991_().execute(() -> {
                MessagesResponse response = UserApi.getMessages(token, active, afterId);
                Minecraft.m_91087_().execute(() -> {
                    ChatCache.setMessagesPolling(false);
                    if (response != null && response.success && response.messages != null
                            && active.equals(ChatCache.getActiveFriend()) && afterId == ChatCache.getLastId()) {
                        // addMessages moves lastId to the highest id received, and that value
                        // becomes afterId for the next poll.
                        ChatCache.addMessages(response.messages);
                    }
                });
            });
        }

        @SubscribeEvent
        public static void onClientLoggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
            // Runs on each LoggingIn event: an optional welcome line, a cache reset, then the
            // one-time update check.
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                // Show welcome message each join
                String welcomeMessage = ModInfo.NAME + " v" + ModInfo.VERSION + " - To open chat press " + KeyBindings.openChatKey.m_90863_().getString();
                // Sent only when f_91074_ is already set; the key name comes from
                // openChatKey.m_90863_().
                mc.f_91074_.m_5661_(Component.m_237113_(welcomeMessage), false);
            }

            // Clear caches
            FriendRequestCache.clear();
            // Setting lastPoll to 0 makes the interval count from 0 rather than from the last poll
            // of the previous connection.
            FriendRequestCache.setLastPoll(0L);
            FriendListCache.clear();
            FriendListCache.setLastPoll(0L);
            // ChatCache.clear also drops the active friend, so pollMessages stays idle until a
            // friend is set again.
            ChatCache.clear();

            // Only check for updates once per session
            if (updateChecked) return;
            // updateChecked is static and only ever set to true, so the check runs on the first login
            // of the process, not on each rejoin.
            updateChecked = true;

            Util.m_183991_().execute(() -> {
                String newVersion = UpdateChecker.checkForUpdate();
                // A null result means no update is reported and nothing is shown.
                if (newVersion != null) {
                    String message = ModInfo.NAME + " v" + ModInfo.VERSION + " - New update available v" + newVersion;
                    LOGGER.info(message);
                    Minecraft.m_91087_().execute(() -> {
                        // f_91074_ is checked again at delivery because the check may finish after
                        // it has become null.
                        if (Minecraft.m_91087_().f_91074_ != null) {
                            Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(message), false);
                        }
                    });
                }
            });
        }
    }
}
