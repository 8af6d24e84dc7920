/*
 * Runs one in-game panel for an online chat account as a small state machine. On open it asks the
 * server about maintenance, then checks a saved token or the player's UUID, and shows a register
 * or login form, the main page with a friends list and chat, a profile page, or a friend-request
 * page. Network calls run as tasks on the executor from Util.m_183991_(), and most hand their
 * result back through Minecraft.execute before they change screen fields. Render works out which
 * widgets to show from state on every frame and draws its lists from FriendListCache,
 * FriendRequestCache and ChatCache. Player-head textures are fetched over HTTP and kept in static
 * fields and maps that outlive the screen until onLogout releases them.
 */
package com.torvonor.simpleonlinechat.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.torvonor.simpleonlinechat.ModInfo;
import com.torvonor.simpleonlinechat.client.api.ChatCache;
import com.torvonor.simpleonlinechat.client.api.Friend;
import com.torvonor.simpleonlinechat.client.api.FriendListCache;
import com.torvonor.simpleonlinechat.client.api.FriendRequest;
import com.torvonor.simpleonlinechat.client.api.FriendRequestCache;
import com.torvonor.simpleonlinechat.client.api.FriendRequestsResponse;
import com.torvonor.simpleonlinechat.client.api.FriendsListResponse;
import com.torvonor.simpleonlinechat.client.api.HttpClient;
import com.torvonor.simpleonlinechat.client.api.MaintenanceInfo;
import com.torvonor.simpleonlinechat.client.api.Message;
import com.torvonor.simpleonlinechat.client.api.UserApi;
import com.torvonor.simpleonlinechat.client.api.UserResponse;
import com.torvonor.simpleonlinechat.client.session.UserSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/**
 * The panel is a fixed 480x280 rectangle centred on the screen. Every layout value is an offset
 * from centerX and centerY, and the click handlers repeat render's arithmetic. A change to a row
 * height, button width or column split must therefore be made in both places, or clicks will land
 * beside what is drawn.
 */
public class SimpleChatScreen extends Screen {

    private static final int SCREEN_WIDTH = 480;
    private static final int SCREEN_HEIGHT = 280;
    private static final String DONATE_URL = "https://donate.example/support";
    private static final String CURSEFORGE_URL = "https://www.curseforge.com/minecraft/mc-mods/simple-online-chat";
    private static final String BUG_TRACKER_URL = "https://bugs.example/bug-tracker.php";

    /**
     * CHECKING is only the start value; the first server reply moves the screen to another state.
     * AUTHENTICATED, PROFILE and FRIENDS are the logged-in pages, and render shows the three
     * top-right icon buttons only in those. LOGGING_OUT lasts until the delayed account check in
     * onLogout runs.
     */
    private enum State {
        CHECKING, REGISTER, LOGIN, AUTHENTICATED, PROFILE, FRIENDS, LOGGING_OUT, MAINTENANCE, ERROR
    }

    private State state = State.CHECKING;
    /**
     * A static one-shot flag that the constructor reads and clears, so only the next instance
     * starts in FRIENDS. The page stays open only if the saved session is accepted, because
     * showAuthenticatedPage keeps FRIENDS. A maintenance reply or the UUID-based check replaces
     * it.
     */
    public static boolean openInFriends = false;
    /**
     * One status line shared by every page. Render skips it in AUTHENTICATED and draws it lower on
     * PROFILE, so setting it there has no visible effect until the state changes.
     */
    private String statusMessage = "Checking account...";
    /**
     * Filled from the token reply, the UUID check or the session. While it is empty, render loads
     * no corner head and skips the profile head block.
     */
    private String username = "";
    private String maintenanceReason = "";
    /**
     * Epoch seconds, as formatMaintenanceEndLocal reads them. A value of zero or less hides the
     * planned-end line, and a zero maintenanceDurationMinutes hides the duration line in the same
     * way.
     */
    private long maintenanceEndsTimestamp = 0;
    private long maintenanceDurationMinutes = 0;

    private EditBox passwordBox;
    private Button actionButton;
    private Button donateButton;
    private Button curseforgeButton;
    /**
     * A per-instance reference into the static head cache. Close and logout set it to null, so the
     * next authenticated frame either takes cachedHeadTexture for the same username or starts
     * loadHeadTexture.
     */
    private ResourceLocation headTexture;
    /**
     * Keeps render from starting a second corner-head download while one is running. Every exit of
     * loadHeadTexture resets it.
     */
    private boolean headLoading = false;

    // Top-right icon button fields
    private Button logoutButton;
    private Button profileButton;
    private Button backButton;

    // Profile sub-page fields
    private EditBox uuidBox;
    private EditBox usernameBox;
    private EditBox newPasswordBox;
    private Button changePasswordButton;
    private boolean profileHeadLoading = false;
    /**
     * These fields are static so that downloaded heads survive closing and reopening the screen.
     * Each trio holds the username a head was fetched for, its registered ResourceLocation and its
     * DynamicTexture; only onLogout empties them.
     */
    private static String cachedHeadUsername;
    private static ResourceLocation cachedHeadTexture;
    private static DynamicTexture cachedHeadDynamicTexture;
    private static String cachedProfileHeadUsername;
    private static ResourceLocation cachedProfileHeadTexture;
    private static DynamicTexture cachedProfileHeadDynamicTexture;

    public SimpleChatScreen() {
        super(Component.m_237113_(ModInfo.NAME));
        // The flag is cleared before state is set, so an instance created while another is still
        // open does not also jump to FRIENDS.
        if (openInFriends) {
            openInFriends = false;
            this.state = State.FRIENDS;
        }
    }

    // Friends sub-page fields
    private Button friendsButton;
    private EditBox addFriendBox;
    private Button addFriendButton;
    private Button friendsBackButton;
    private List<FriendRequest> friendRequests = new ArrayList<>();
    /**
     * Both request-head maps are keyed by the username exactly as the server sent it, while the
     * registered paths use the lower-cased name. The two list-head maps below work the same way
     * under a separate path prefix, so one name can hold an entry in each.
     */
    private static Map<String, ResourceLocation> friendRequestHeadTextures = new HashMap<>();
    private static Map<String, DynamicTexture> friendRequestHeadDynamicTextures = new HashMap<>();
    private List<Friend> friendList = new ArrayList<>();
    private static Map<String, ResourceLocation> friendListHeadTextures = new HashMap<>();
    private static Map<String, DynamicTexture> friendListHeadDynamicTextures = new HashMap<>();
    /**
     * Pixels scrolled down the friends list. The wheel handler changes it freely, and both render
     * and m_6375_ clamp it to 0..maxScroll before using it.
     */
    private int friendListScroll = 0;
    private static final int FRIEND_ROW_H = 20;

    // Chat panel fields (shown in AUTHENTICATED state)
    private String activeChatFriend = "";
    /**
     * Zero keeps the newest message at the bottom, and larger values move older messages down into
     * view. renderChatPanel clamps it to its maxScroll.
     */
    private int chatScroll = 0;
    private static final int CHAT_ROW_H = 18;
    private EditBox chatInputBox;
    private Button chatSendButton;

    /**
     * Timestamp in Util.m_137550_ units of the last pulseVisible flip.
     */
    private long lastPulseToggle = 0;
    /**
     * Read by render to animate the friends icon. tick sets it only in visible half-periods, only
     * while FriendRequestCache reports unviewed requests and only outside FRIENDS.
     */
    private boolean pulseOn = false;
    private boolean pulseVisible = false;

    /**
     * Creates every widget at positions taken from the current f_96543_ and f_96544_, with most of
     * them first set to m_94194_(false) or f_93624_ = false, and then starts the maintenance
     * check. Render afterwards flips these per frame from state, so whether a widget shows is
     * decided there and not here. Each call to this method starts startMaintenanceCheck again.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // Sits 10 px below the centre. The server rejects passwords outside 6 to 16 characters,
        // and the hint line drawn at centerY + 35 repeats that rule under the box.
        passwordBox = new PasswordEditBox(
                centerX - 150,
                centerY + 10,
                300, 20,
                Component.m_237113_("Password")
        );
        passwordBox.m_94199_(16);
        passwordBox.m_257771_(Component.m_237113_("Password"));
        passwordBox.m_94194_(false);
        passwordBox.m_94190_(true);
        this.m_142416_(passwordBox);

        // The label stays empty until setupForm names it Register or Login. onActionButton picks
        // the API call from state when its task runs, not from this label.
        actionButton = Button.m_253074_(Component.m_237113_(""), button -> onActionButton())
                .m_252987_(centerX - 40, centerY + 55, 80, 20)
                .m_253136_();
        actionButton.f_93624_ = false;
        this.m_142416_(actionButton);

        // All three footer buttons work the same way: a confirm screen opens, its callback always
        // sets this screen back, and the URL opens only when the answer is yes. The buttons sit in
        // a row 22 px above the bottom edge of the game window, not of the panel.
        curseforgeButton = Button.m_253074_(Component.m_237113_("CurseForge"), button -> {
            Minecraft.m_91087_().m_91152_(new ConfirmLinkScreen(confirm -> {
                if (confirm) {
                    Util.m_137581_().m_137646_(CURSEFORGE_URL);
                }
                Minecraft.m_91087_().m_91152_(this);
            }, CURSEFORGE_URL, true));
        }).m_252987_(centerX - 136, this.f_96544_ - 22, 100, 18).m_253136_();
        curseforgeButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Visit the mod page on CurseForge.")));
        this.m_142416_(curseforgeButton);

        Button bugTrackerButton = Button.m_253074_(Component.m_237113_("Bug Tracker"), button -> {
            Minecraft.m_91087_().m_91152_(new ConfirmLinkScreen(confirm -> {
                if (confirm) {
                    Util.m_137581_().m_137646_(BUG_TRACKER_URL);
                }
                Minecraft.m_91087_().m_91152_(this);
            }, BUG_TRACKER_URL, true));
        }).m_252987_(centerX - 30, this.f_96544_ - 22, 80, 18)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("Report any problem with the mod on our bug tracker.")))
                .m_253136_();
        this.m_142416_(bugTrackerButton);

        donateButton = Button.m_253074_(Component.m_237113_("Donate ❤"), button -> {
            Minecraft.m_91087_().m_91152_(new ConfirmLinkScreen(confirm -> {
                if (confirm) {
                    Util.m_137581_().m_137646_(DONATE_URL);
                }
                Minecraft.m_91087_().m_91152_(this);
            }, DONATE_URL, true));
        }).m_252987_(centerX + 56, this.f_96544_ - 22, 80, 18).m_253136_();
        donateButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Support the mod creator with a voluntary donation.")));
        this.m_142416_(donateButton);

        // Log out button (door icon drawn in render, top-right of panel)
        logoutButton = Button.m_253074_(Component.m_237119_(), button -> {
            // m_7522_(null) is called before acting, which is the same call tick makes whenever
            // one of the three icon buttons is returned by m_7222_.
            m_7522_(null);
            onLogout();
        }).m_252987_(centerX + SCREEN_WIDTH / 2 - 24, centerY - SCREEN_HEIGHT / 2 + 4, 20, 20)
                .m_253136_();
        // The three 20x20 icon buttons sit in a row 4 px below the panel top: logout at the right
        // edge minus 24, profile at minus 48 and friends at minus 72. Their labels are empty
        // because render paints the door, person and person-plus icons over them.
        logoutButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Log out of your account and clear your account data.")));
        this.m_142416_(logoutButton);

        // Profile button (person icon drawn in render, left of logout)
        profileButton = Button.m_253074_(Component.m_237119_(), button -> {
            m_7522_(null);
            // A toggle. Pressed on PROFILE it returns to AUTHENTICATED and leaves the form fields
            // as they are; from any other page showProfile fills them again and clears any typed
            // new password.
            if (state == State.PROFILE) {
                state = State.AUTHENTICATED;
            } else {
                showProfile();
            }
        }).m_252987_(centerX + SCREEN_WIDTH / 2 - 48, centerY - SCREEN_HEIGHT / 2 + 4, 20, 20)
                .m_253136_();
        profileButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Open your profile.")));
        this.m_142416_(profileButton);

        // Friends button
        friendsButton = Button.m_253074_(Component.m_237119_(), button -> {
            m_7522_(null);
            // A toggle like the profile button. Opening the page through showFriends also marks
            // requests viewed, which stops the icon pulse, and fetches requests again.
            if (state == State.FRIENDS) {
                state = State.AUTHENTICATED;
            } else {
                showFriends();
            }
        }).m_252987_(centerX + SCREEN_WIDTH / 2 - 72, centerY - SCREEN_HEIGHT / 2 + 4, 20, 20)
                .m_253136_();
        friendsButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Friend requests and adding new friends.")));
        this.m_142416_(friendsButton);

        // Add friend box in friends sub-page
        addFriendBox = new EditBox(this.f_96547_, centerX - 150, centerY - 101, 220, 20,
                Component.m_237113_("Add Friend"));
        // The box lies 101 px above the centre, above the divider that render draws at centerY -
        // 67 and the request rows that start at centerY - 60.
        addFriendBox.m_94199_(32);
        addFriendBox.m_257771_(Component.m_237113_("Add Friend"));
        addFriendBox.m_94194_(false);
        addFriendBox.m_94190_(true);
        addFriendBox.m_257544_(Tooltip.m_257550_(Component.m_237113_("Add friends by their Minecraft username. The player must be registered in the mod.")));
        this.m_142416_(addFriendBox);

        // Add button in friends sub-page
        addFriendButton = Button.m_253074_(Component.m_237113_("Add"), button -> onAddFriend())
                .m_252987_(centerX + 76, centerY - 101, 70, 20).m_253136_();
        // Created hidden and unlabelled by state; render shows it only on FRIENDS. onAddFriend
        // switches f_93623_ off while a request is in flight.
        addFriendButton.f_93624_ = false;
        this.m_142416_(addFriendButton);

        // Friends back button
        friendsBackButton = Button.m_253074_(Component.m_237113_("Back"), button -> {
            // friendsBackButton and backButton share the same bottom-centre spot and both go to
            // AUTHENTICATED. Render shows friendsBackButton only on FRIENDS and backButton only on
            // PROFILE, so at most one of them shows.
            state = State.AUTHENTICATED;
        }).m_252987_(centerX - 40, centerY + SCREEN_HEIGHT / 2 - 24, 80, 20).m_253136_();
        friendsBackButton.f_93624_ = false;
        this.m_142416_(friendsBackButton);

        // Back button
        backButton = Button.m_253074_(Component.m_237113_("Back"), button -> {
            state = State.AUTHENTICATED;
        }).m_252987_(centerX - 40, centerY + SCREEN_HEIGHT / 2 - 24, 80, 20).m_253136_();
        backButton.f_93624_ = false;
        this.m_142416_(backButton);

        // UUID (read-only)
        uuidBox = new DisplayField(centerX - 90, centerY - 60,
                220, 20, Component.m_237113_("UUID"));
        uuidBox.m_94199_(64);
        uuidBox.m_94194_(false);
        uuidBox.m_257544_(Tooltip.m_257550_(Component.m_237113_("This is your unique Minecraft UUID.")));
        this.m_142416_(uuidBox);

        // Username (read-only)
        usernameBox = new DisplayField(centerX - 90, centerY - 90,
                220, 20, Component.m_237113_("Username"));
        usernameBox.m_94199_(64);
        usernameBox.m_94194_(false);
        usernameBox.m_257544_(Tooltip.m_257550_(Component.m_237113_("This is your Minecraft username.")));
        this.m_142416_(usernameBox);

        // New password (editable, masked)
        newPasswordBox = new PasswordEditBox(centerX - 90, centerY - 20,
                220, 20, Component.m_237113_("New Password"));
        newPasswordBox.m_94199_(16);
        newPasswordBox.m_257771_(Component.m_237113_("New Password"));
        newPasswordBox.m_94194_(false);
        newPasswordBox.m_94190_(true);
        newPasswordBox.m_257544_(Tooltip.m_257550_(Component.m_237113_("Change your password. You will be logged out and need to log in again.")));
        this.m_142416_(newPasswordBox);

        // Change password button
        changePasswordButton = Button.m_253074_(Component.m_237113_("Change Password"), button -> onChangePassword())
                .m_252987_(centerX - 90, centerY + 20, 220, 20).m_253136_();
        changePasswordButton.f_93624_ = false;
        this.m_142416_(changePasswordButton);

        // Chat panel widgets (shown in AUTHENTICATED state when a friend is selected)
        chatInputBox = new EditBox(this.f_96547_, centerX - SCREEN_WIDTH / 2 + 168,
                centerY + SCREEN_HEIGHT / 2 - 22, 250, 18,
                Component.m_237113_("Message"));
        // The x offset of 168 places the box 8 px right of the divider at the panel's left edge
        // plus 160. At 250 px wide it ends at centerX + 178, which leaves 6 px before the Send
        // button at centerX + 184.
        chatInputBox.m_94199_(2000);
        chatInputBox.m_257771_(Component.m_237113_("Type a message..."));
        chatInputBox.m_94194_(false);
        chatInputBox.m_94190_(true);
        this.m_142416_(chatInputBox);

        chatSendButton = Button.m_253074_(Component.m_237113_("Send"), button -> onSendMessage())
                .m_252987_(centerX + SCREEN_WIDTH / 2 - 56, centerY + SCREEN_HEIGHT / 2 - 22, 52, 18).m_253136_();
        chatSendButton.f_93624_ = false;
        this.m_142416_(chatSendButton);

        // Started last, so every widget the callbacks touch (passwordBox, actionButton) exists
        // before a reply can arrive.
        startMaintenanceCheck();
    }

    /**
     * Fills the read-only fields and empties the new-password box before switching state. A typed
     * password therefore never survives leaving and reopening the page, and the status line starts
     * blank.
     */
    private void showProfile() {
        UUID playerUuid = UserSession.getInstance().getUuid();
        if (playerUuid != null) {
            uuidBox.m_94144_(playerUuid.toString());
        }
        usernameBox.m_94144_(username);
        newPasswordBox.m_94144_("");
        statusMessage = "";
        state = State.PROFILE;
    }

    /**
     * Marks requests viewed before the fetch, so the pulse stops at once. refreshFriendRequests
     * marks them again if the reply arrives while FRIENDS is still showing, which covers requests
     * that are new in that reply.
     */
    private void showFriends() {
        state = State.FRIENDS;
        FriendRequestCache.markViewed();
        statusMessage = "";
        addFriendBox.m_94144_("");
        refreshFriendRequests();
    }

    /** Back from DeleteAccountScreen: this screen again, on its profile page. */
    public void reopenProfile() {
        Minecraft.m_91087_().m_91152_(this);
        showProfile();
    }

    /** After DeleteAccountScreen removed the account: the session ends as on logout. */
    public void onAccountDeleted() {
        onLogout("Account deleted.");
    }

    /**
     * First step of the check chain. Only a successful reply that reports maintenance stops here.
     * A null reply, an unsuccessful reply or no maintenance all go on to startUserCheck, so an
     * unreachable maintenance endpoint does not block login.
     */
    private void startMaintenanceCheck() {
        statusMessage = "Checking server status...";

        Util.m_183991_().execute(() -> {
            MaintenanceInfo info = UserApi.checkMaintenance();
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> {
                // A missing reason is replaced with a default text, so render's centred reason
                // line is never given null.
                if (info != null && info.success && info.maintenance) {
                    maintenanceReason = info.reason != null ? info.reason : "Server maintenance in progress.";
                    maintenanceEndsTimestamp = info.endsTimestamp;
                    maintenanceDurationMinutes = info.durationMinutes;
                    state = State.MAINTENANCE;
                    statusMessage = "";
                    passwordBox.m_94194_(false);
                    actionButton.f_93624_ = false;
                } else {
                    startUserCheck();
                }
            });
        });
    }

    /**
     * Second step. A saved session already marked verified skips the network; a saved but
     * unverified one has its token checked once; a rejected token or no saved session goes to
     * startUserCheckNormal, which asks the server by player UUID.
     */
    private void startUserCheck() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a player object no UUID exists, so the chain ends at ERROR with this message and
        // nothing further is started here.
        if (mc.f_91074_ == null) {
            state = State.ERROR;
            statusMessage = "Player not available.";
            return;
        }

        if (UserSession.getInstance().load()) {
            // Already verified this session — skip server call entirely
            if (UserSession.getInstance().isVerified()) {
                username = UserSession.getInstance().getUsername();
                statusMessage = "Welcome back, " + username + "!";
                showAuthenticatedPage();
                refreshFriendList();
                return;
            }
            // First check this session — validate token before trusting it
            String savedToken = UserSession.getInstance().getToken();
            Util.m_183991_().execute(() -> {
                UserResponse tokenResponse = UserApi.validateToken(savedToken);
                mc.execute(() -> {
                    // On success the username comes from the server's reply rather than the saved
                    // session. The session is marked verified, so the next open takes the
                    // no-network branch above.
                    if (tokenResponse != null && tokenResponse.success) {
                        username = tokenResponse.username;
                        statusMessage = "Welcome back, " + username + "!";
                        showAuthenticatedPage();
                        UserSession.getInstance().setVerified(true);
                        refreshFriendList();
                    } else {
                        // Verified is reset and the session cleared before falling back, and the
                        // UUID check then offers LOGIN or REGISTER instead.
                        UserSession.getInstance().setVerified(false);
                        UserSession.getInstance().clear();
                        startUserCheckNormal();
                    }
                });
            });
            return;
        }

        startUserCheckNormal();
    }

    /**
     * The friends and profile pages, when one was opened before the check, stay open after it and
     * are set up as their buttons set them up, with an empty status line; otherwise the main page.
     */
    private void showAuthenticatedPage() {
        if (state == State.FRIENDS) {
            showFriends();
        } else if (state == State.PROFILE) {
            showProfile();
        } else {
            state = State.AUTHENTICATED;
        }
    }

    /**
     * Asks the server whether an account exists for the player's UUID. Null means no reply and an
     * unsuccessful reply means the server failed; both end at ERROR, each with its own message.
     * Otherwise the server's username is stored and exists chooses LOGIN or REGISTER before
     * setupForm shows the form.
     */
    private void startUserCheckNormal() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            state = State.ERROR;
            statusMessage = "Player not available.";
            return;
        }

        // The UUID is read on the client thread before the task is queued, because the task must
        // not reach into the player object itself.
        UUID playerUuid = mc.f_91074_.m_20148_();

        Util.m_183991_().execute(() -> {
            UserResponse response = UserApi.checkUser(playerUuid);
            mc.execute(() -> {
                if (response == null) {
                    state = State.ERROR;
                    statusMessage = "Failed to check account. Please try again.";
                    return;
                }

                if (!response.success) {
                    state = State.ERROR;
                    statusMessage = "Failed to verify account. Please try again.";
                    return;
                }

                username = response.username;

                if (response.exists) {
                    state = State.LOGIN;
                    statusMessage = "Welcome back, " + username + "!";
                } else {
                    state = State.REGISTER;
                    statusMessage = "No account found for " + username + ". Please register.";
                }

                setupForm();
            });
        });
    }

    /**
     * Shows, empties and focuses the password box, labels the action button for the current state
     * and shows it. It is meant for REGISTER or LOGIN; in any other state the button is still
     * shown but keeps its previous label.
     */
    private void setupForm() {
        passwordBox.m_94194_(true);
        passwordBox.m_94144_("");
        passwordBox.m_93692_(true);

        if (state == State.REGISTER) {
            actionButton.m_93666_(Component.m_237113_("Register"));
        } else if (state == State.LOGIN) {
            actionButton.m_93666_(Component.m_237113_("Login"));
        }
        actionButton.f_93624_ = true;
    }

    /**
     * The client only rejects an empty password, and the 6 to 16 length rule is left to the
     * server's invalid_password reply. The button is switched off until the reply comes back, and
     * the callback switches it on again on every path.
     */
    private void onActionButton() {
        String password = passwordBox.m_94155_();
        if (password.isEmpty()) {
            statusMessage = "Please enter a password.";
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        UUID playerUuid = mc.f_91074_.m_20148_();

        actionButton.f_93623_ = false;
        statusMessage = "Please wait, logging in...";

        Util.m_183991_().execute(() -> {
            UserResponse response;
            // state is read on the background thread when the task runs, which picks register or
            // login. The password and UUID were captured on the client thread before that.
            if (state == State.REGISTER) {
                response = UserApi.register(playerUuid, password);
            } else {
                response = UserApi.login(playerUuid, password);
            }

            mc.execute(() -> {
                actionButton.f_93623_ = true;

                if (response == null) {
                    statusMessage = "Could not reach the server. Please try again.";
                    return;
                }

                if (!response.success) {
                    if ("invalid_password".equals(response.error)) {
                        statusMessage = "Password must be 6-16 characters.";
                    } else if ("already_registered".equals(response.error)) {
                        statusMessage = "An account already exists for this UUID.";
                        state = State.LOGIN;
                        setupForm();
                    } else if ("invalid_credentials".equals(response.error)) {
                        statusMessage = "Incorrect password. Please try again.";
                    } else {
                        statusMessage = "An error occurred. Please try again.";
                    }
                    return;
                }

                // Success hides the form and stores the session with the username from the earlier
                // account check together with the new token. headTexture is cleared so the next
                // frame loads the head for that name.
                state = State.AUTHENTICATED;
                statusMessage = "";
                passwordBox.m_94194_(false);
                actionButton.f_93624_ = false;

                UserSession session = UserSession.getInstance();
                session.login(playerUuid, username, response.token);
                session.save();
                headTexture = null;
                headLoading = false;
                refreshFriendList();
            });
        });
    }

    /**
     * Unlike login, the length rule is checked here before any request: a five-character entry
     * such as abc12 stops at the second check with no network call. Success goes through onLogout,
     * so the user has to log in again with the new password once the five-second wait is over.
     */
    private void onChangePassword() {
        String newPassword = newPasswordBox.m_94155_();
        if (newPassword.isEmpty()) {
            statusMessage = "Please enter a new password.";
            return;
        }

        if (newPassword.length() < 6 || newPassword.length() > 16) {
            statusMessage = "Password must be 6-16 characters.";
            return;
        }

        // An empty or missing token means no usable session, so no request is sent.
        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) {
            statusMessage = "Session expired. Please log in again.";
            return;
        }

        changePasswordButton.f_93623_ = false;
        statusMessage = "Changing password...";

        Util.m_183991_().execute(() -> {
            UserResponse response = UserApi.changePassword(token, newPassword);
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> {
                changePasswordButton.f_93623_ = true;
                if (response == null) {
                    statusMessage = "Could not reach the server. Please try again.";
                    return;
                }
                if (!response.success) {
                    if ("invalid_password".equals(response.error)) {
                        statusMessage = "Password must be 6-16 characters.";
                    } else {
                        statusMessage = "Failed to change password. Please try again.";
                    }
                    return;
                }
                onLogout("Password changed. Logging out...");
            });
        });
    }

    private void onLogout() {
        onLogout("Logging out...");
    }

    /**
     * Ends the session and releases every registered head: the corner and profile heads and both
     * head maps. Static caches then hold no released locations that a later instance could draw.
     * The state becomes LOGGING_OUT with the given message, and the account check restarts after a
     * wait.
     */
    private void onLogout(String message) {
        UserSession.getInstance().logout();

        if (cachedHeadTexture != null) {
            Minecraft.m_91087_().m_91097_().m_118513_(cachedHeadTexture);
        }
        if (cachedProfileHeadTexture != null) {
            Minecraft.m_91087_().m_91097_().m_118513_(cachedProfileHeadTexture);
        }
        cachedHeadTexture = null;
        cachedHeadDynamicTexture = null;
        cachedHeadUsername = null;
        cachedProfileHeadTexture = null;
        cachedProfileHeadDynamicTexture = null;
        cachedProfileHeadUsername = null;
        for (ResourceLocation loc : friendRequestHeadTextures.values()) {
            Minecraft.m_91087_().m_91097_().m_118513_(loc);
        }
        friendRequestHeadTextures.clear();
        friendRequestHeadDynamicTextures.clear();
        for (ResourceLocation loc : friendListHeadTextures.values()) {
            Minecraft.m_91087_().m_91097_().m_118513_(loc);
        }
        friendListHeadTextures.clear();
        friendListHeadDynamicTextures.clear();

        headTexture = null;
        headLoading = false;
        profileHeadLoading = false;
        username = "";

        state = State.LOGGING_OUT;
        statusMessage = message;

        Minecraft mc = Minecraft.m_91087_();
        // The five-second sleep runs on the executor so the client thread keeps drawing the
        // message, and an interrupt only ends the wait early. The check restarts only if the state
        // is still LOGGING_OUT, so any change in between, such as a new screen check, cancels it.
        Util.m_183991_().execute(() -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {}
            mc.execute(() -> {
                if (state == State.LOGGING_OUT) {
                    startUserCheckNormal();
                }
            });
        });
    }

    /**
     * Fetches a 16 px head for the corner badge. Every exit clears headLoading: a non-200 status
     * or an exception does so on the executor thread, and success does so on the client thread
     * after registering the texture.
     */
    private void loadHeadTexture(String playerName) {
        headLoading = true;
        Util.m_183991_().execute(() -> {
            try {
                HttpURLConnection connection = HttpClient.openConnection("https://api.mcheads.org/head/" + playerName + "/16");
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    connection.disconnect();
                    headLoading = false;
                    return;
                }

                // The whole body is read into memory in 4096-byte chunks and then decoded from a
                // ByteArrayInputStream. An undecodable body throws and ends in the catch below.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] chunk = new byte[4096];
                    int read;
                    while ((read = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, read);
                    }
                }
                connection.disconnect();

                NativeImage image = NativeImage.m_85058_(new ByteArrayInputStream(buffer.toByteArray()));
                DynamicTexture texture = new DynamicTexture(image);

                Minecraft mc = Minecraft.m_91087_();
                mc.execute(() -> {
                    // The registration path is fixed, so each successful load takes the same path.
                    // The previous texture is released first only when a different username owned
                    // it.
                    if (cachedHeadDynamicTexture != null && (cachedHeadUsername == null || !cachedHeadUsername.equals(playerName))) {
                        mc.m_91097_().m_118513_(cachedHeadTexture);
                    }
                    cachedHeadUsername = playerName;
                    cachedHeadDynamicTexture = texture;
                    cachedHeadTexture = mc.m_91097_().m_118490_("simpleonlinechat/heads/player", texture);
                    headTexture = cachedHeadTexture;
                    headLoading = false;
                });

            } catch (Exception e) {
                headLoading = false;
            }
        });
    }

    /**
     * Works like loadHeadTexture but at 64 px and under a path that ends in the lower-cased name.
     * It never sets headTexture; render draws the profile head directly from
     * cachedProfileHeadTexture when its username matches.
     */
    private void loadProfileHeadTexture(String playerName) {
        profileHeadLoading = true;
        Util.m_183991_().execute(() -> {
            try {
                HttpURLConnection connection = HttpClient.openConnection("https://api.mcheads.org/head/" + playerName + "/64");
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                int responseCode = connection.getResponseCode();
                if (responseCode != 200) {
                    connection.disconnect();
                    profileHeadLoading = false;
                    return;
                }

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] chunk = new byte[4096];
                    int read;
                    while ((read = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, read);
                    }
                }
                connection.disconnect();

                NativeImage image = NativeImage.m_85058_(new ByteArrayInputStream(buffer.toByteArray()));
                DynamicTexture texture = new DynamicTexture(image);

                Minecraft mc = Minecraft.m_91087_();
                mc.execute(() -> {
                    // The previous profile head is released only when it belonged to another name,
                    // the same rule as for the corner head.
                    if (cachedProfileHeadDynamicTexture != null && (cachedProfileHeadUsername == null || !cachedProfileHeadUsername.equals(playerName))) {
                        mc.m_91097_().m_118513_(cachedProfileHeadTexture);
                    }
                    cachedProfileHeadUsername = playerName;
                    cachedProfileHeadDynamicTexture = texture;
                    cachedProfileHeadTexture = mc.m_91097_().m_118490_("simpleonlinechat/heads/profile/" + playerName.toLowerCase(), texture);
                    profileHeadLoading = false;
                });
            } catch (Exception e) {
                profileHeadLoading = false;
            }
        });
    }

    /**
     * Each frame this first sets which widgets show from state, then draws the panel, the page for
     * the current state, and the icons over the top-right buttons. It also starts downloads for
     * heads that are not cached yet, so head loading begins here and not when the data arrives.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;

        // Show top-right buttons only when logged in
        logoutButton.f_93624_ = (state == State.AUTHENTICATED || state == State.PROFILE || state == State.FRIENDS);
        profileButton.f_93624_ = (state == State.AUTHENTICATED || state == State.PROFILE || state == State.FRIENDS);

        // Profile state widgets
        backButton.f_93624_ = (state == State.PROFILE);
        uuidBox.m_94194_(state == State.PROFILE);
        usernameBox.m_94194_(state == State.PROFILE);
        newPasswordBox.m_94194_(state == State.PROFILE);
        changePasswordButton.f_93624_ = (state == State.PROFILE);

        // Friends state widgets
        friendsButton.f_93624_ = (state == State.AUTHENTICATED || state == State.PROFILE || state == State.FRIENDS);
        addFriendBox.m_94194_(state == State.FRIENDS);
        addFriendButton.f_93624_ = (state == State.FRIENDS);
        friendsBackButton.f_93624_ = (state == State.FRIENDS);

        // Chat panel widgets
        boolean chatOpen = (state == State.AUTHENTICATED && !activeChatFriend.isEmpty());
        chatInputBox.m_94194_(chatOpen);
        chatSendButton.f_93624_ = chatOpen;

        // Main panel background
        guiGraphics.m_280509_(centerX - SCREEN_WIDTH / 2, centerY - SCREEN_HEIGHT / 2, centerX + SCREEN_WIDTH / 2, centerY + SCREEN_HEIGHT / 2, 0xCC000000);

        // Title
        guiGraphics.m_280137_(this.f_96547_, ModInfo.NAME + " v" + ModInfo.VERSION, centerX, centerY - SCREEN_HEIGHT / 2 + 10, 0xFFFFFF);

        // Divider line below the title
        guiGraphics.m_280509_(centerX - SCREEN_WIDTH / 2 + 20, centerY - 115, centerX + SCREEN_WIDTH / 2 - 20, centerY - 114, 0xFFFFFFFF);

        // Status message
        if (statusMessage != null && !statusMessage.isEmpty() && state != State.AUTHENTICATED) {
            // The status line is not drawn in AUTHENTICATED. On the profile page it sits below the
            // Change Password button, clear of the page's widgets.
            guiGraphics.m_280137_(this.f_96547_, statusMessage, centerX, state == State.PROFILE ? centerY + 50 : centerY - 20, 0xFFFFFF);
        }
        // Load the player head for the top-left corner (authenticated only, profile has its own layout)
        if (state == State.AUTHENTICATED && username != null && !username.isEmpty()) {
            // The static cache is reused when its username matches. Otherwise a single download
            // starts, guarded by headLoading so that later frames do not start another while it
            // runs.
            if (cachedHeadUsername != null && cachedHeadUsername.equals(username) && cachedHeadTexture != null) {
                headTexture = cachedHeadTexture;
            } else if (headTexture == null && !headLoading) {
                loadHeadTexture(username);
            }
        }


        // Divider line between friends list and chat panel
        if (state == State.AUTHENTICATED) {
            // The left column is 160 px wide, with the friends list to its left and the chat panel
            // to its right. m_6375_ computes the same dividerX for its hit tests.
            int dividerX = centerX - SCREEN_WIDTH / 2 + 160;
            guiGraphics.m_280509_(dividerX, centerY - 114, dividerX + 1, centerY + SCREEN_HEIGHT / 2, 0xFFFFFFFF);
            // Render player head and username in top-left, always
            int headY = centerY - SCREEN_HEIGHT / 2 + 6;
            int headX = centerX - SCREEN_WIDTH / 2 + 4;
            if (headTexture != null) {
                guiGraphics.m_280163_(headTexture, headX, headY, 0, 0, 16, 16, 16, 16);
                guiGraphics.m_280488_(this.f_96547_, username, headX + 20, headY + 4, 0xFFFFFF);
            } else {
                guiGraphics.m_280488_(this.f_96547_, username, headX, headY + 4, 0xFFFFFF);
            }

            // Friend list row rendering
            friendList = FriendListCache.getFriends();
            int fListX = centerX - SCREEN_WIDTH / 2 + 4;
            int listTop = centerY - 110;
            int listBottom = centerY + SCREEN_HEIGHT / 2 - 4;
            // listTop is centerY - 110 and listBottom is centerY + 136, so viewportH is 246. With
            // 15 friends contentH is 300 and maxScroll is 54; with 12 friends (240 px) maxScroll
            // is 0.
            int viewportH = listBottom - listTop;
            int contentH = friendList.size() * FRIEND_ROW_H;
            int maxScroll = Math.max(0, contentH - viewportH);
            if (friendListScroll > maxScroll) friendListScroll = maxScroll;
            if (friendListScroll < 0) friendListScroll = 0;

            guiGraphics.m_280588_(centerX - SCREEN_WIDTH / 2, listTop, dividerX, listBottom);
            int xBtnX = dividerX - 16;
            for (int i = 0; i < friendList.size(); i++) {
                Friend f = friendList.get(i);
                int fRowY = listTop - friendListScroll + i * FRIEND_ROW_H;
                // Rows wholly above listTop or starting at or below listBottom are skipped. At a
                // scroll of 30, row 0 spans listTop - 30 to listTop - 10 and is skipped, while row
                // 1 starts at listTop - 10 and is drawn.
                if (fRowY + FRIEND_ROW_H <= listTop || fRowY >= listBottom) continue;
                if (friendListHeadTextures.containsKey(f.username)) {
                    guiGraphics.m_280163_(friendListHeadTextures.get(f.username), fListX, fRowY, 0, 0, 16, 16, 16, 16);
                } else {
                    // A head missing from the map is requested through loadFriendListHead, which
                    // returns at once for names already registered.
                    loadFriendListHead(f.username);
                }
                // Online friends are green and all others grey; renderChatPanel uses the same
                // green for its Online line.
                int nameColor = f.online ? 0xFF4CD964 : 0xFFAAAAAA;
                guiGraphics.m_280488_(this.f_96547_, f.username, fListX + 20, fRowY + 4, nameColor);
                // X button to remove friend
                int xBtnY = fRowY + 3;
                // The X box is 12x12, placed 16 px left of the divider and 3 px down the 20 px
                // row. m_6375_ tests the same box, and isMouseOver's inclusive edges make the
                // hover area 13 px on a side.
                int xColor = isMouseOver(xBtnX, xBtnY, 12, 12, mouseX, mouseY) ? 0xFFFFFFFF : 0xFFCCCCCC;
                guiGraphics.m_280509_(xBtnX, xBtnY, xBtnX + 12, xBtnY + 12, xColor);
                guiGraphics.m_280137_(this.f_96547_, "X", xBtnX + 6, xBtnY + 2, 0xFF000000);
            }
            guiGraphics.m_280618_();

            // Chat panel (right side)
            if (!activeChatFriend.isEmpty()) {
                renderChatPanel(guiGraphics, centerX, centerY, dividerX, mouseX, mouseY);
            }
        }


        // Profile sub-page
        if (state == State.PROFILE && username != null && !username.isEmpty()) {
            int headX = centerX - 170;
            int headY = centerY - 88;

            // The head is drawn only when the cache matches the current username. Otherwise the
            // first frame with no load running starts one. The white frame below is drawn either
            // way.
            if (cachedProfileHeadUsername != null && cachedProfileHeadUsername.equals(username) && cachedProfileHeadTexture != null) {
                guiGraphics.m_280163_(cachedProfileHeadTexture, headX, headY, 0, 0, 64, 64, 64, 64);
            } else if (!profileHeadLoading) {
                loadProfileHeadTexture(username);
            }

            // Border around profile head
            guiGraphics.m_280509_(headX - 2, headY - 2, headX + 66, headY - 1, 0xFFFFFFFF); // top
            guiGraphics.m_280509_(headX - 2, headY + 65, headX + 66, headY + 66, 0xFFFFFFFF); // bottom
            guiGraphics.m_280509_(headX - 2, headY - 2, headX - 1, headY + 66, 0xFFFFFFFF); // left
            guiGraphics.m_280509_(headX + 65, headY - 2, headX + 66, headY + 66, 0xFFFFFFFF); // right
        }

        // Friends sub-page
        if (state == State.FRIENDS) {
            // Request rows start at centerY - 60 and step 26 px (22 plus 4 gap). The 56x18 buttons
            // sit at rightX - 118 for Accept and rightX - 56 for Remove, and m_6375_ repeats these
            // numbers exactly.
            int listTop = centerY - 60;
            int leftX = centerX - SCREEN_WIDTH / 2 + 20;
            int rightX = centerX + SCREEN_WIDTH / 2 - 20;

            // Read the current friend requests from the cache
            friendRequests = FriendRequestCache.getRequests();

            if (friendRequests.isEmpty()) {
                guiGraphics.m_280137_(this.f_96547_, "No pending friend requests.", centerX, centerY + 10, 0xAAAAAA);
            } else {
                int rowY = listTop;
                int rowH = 22;
                for (FriendRequest req : friendRequests) {
                    // Username with head
                    if (friendRequestHeadTextures.containsKey(req.username)) {
                        guiGraphics.m_280163_(friendRequestHeadTextures.get(req.username), leftX, rowY, 0, 0, 16, 16, 16, 16);
                    }
                    guiGraphics.m_280488_(this.f_96547_, req.username, leftX + 22, rowY + 4, 0xFFFFFF);

                    // Accept and remove buttons
                    int btnW = 56;
                    int btnH = 18;
                    int acceptX = rightX - btnW * 2 - 6;
                    int removeX = rightX - btnW;

                    int acceptColor = isMouseOver(acceptX, rowY, btnW, btnH, mouseX, mouseY) ? 0xFF4CD964 : 0xFF2E9E4F;
                    int removeColor = isMouseOver(removeX, rowY, btnW, btnH, mouseX, mouseY) ? 0xFFE05C5C : 0xFF9E2E36;

                    guiGraphics.m_280509_(acceptX, rowY, acceptX + btnW, rowY + btnH, acceptColor);
                    guiGraphics.m_280509_(removeX, rowY, removeX + btnW, rowY + btnH, removeColor);

                    guiGraphics.m_280137_(this.f_96547_, "Accept", acceptX + btnW / 2, rowY + 5, 0xFFFFFF);
                    guiGraphics.m_280137_(this.f_96547_, "Remove", removeX + btnW / 2, rowY + 5, 0xFFFFFF);

                    rowY += rowH + 4;
                }
            }

            // Divider
            guiGraphics.m_280509_(leftX, centerY - 67, rightX, centerY - 66, 0xFFFFFFFF);
        }

        // Draw door icon inside logout button
        if (logoutButton.f_93624_) {
            int lx = logoutButton.m_252754_();
            int ly = logoutButton.m_252907_();
            // The icon colour is white when m_274382_ is true and light grey otherwise; the person
            // icon uses the same rule.
            int lcolor = logoutButton.m_274382_() ? 0xFFFFFFFF : 0xFFCCCCCC;

            guiGraphics.m_280509_(lx + 4, ly + 4, lx + 5, ly + 14, lcolor);   // left wall top to bottom
            guiGraphics.m_280509_(lx + 5, ly + 4, lx + 11, ly + 5, lcolor); // top wall
            guiGraphics.m_280509_(lx + 5, ly + 13, lx + 11, ly + 14, lcolor); // bottom wall
            guiGraphics.m_280509_(lx + 9, ly + 9, lx + 14, ly + 10, lcolor); // arrow shaft
            guiGraphics.m_280509_(lx + 13, ly + 7, lx + 14, ly + 8, lcolor); // arrow tip
            guiGraphics.m_280509_(lx + 14, ly + 8, lx + 15, ly + 9, lcolor);
            guiGraphics.m_280509_(lx + 14, ly + 9, lx + 15, ly + 10, lcolor);
            guiGraphics.m_280509_(lx + 13, ly + 10, lx + 14, ly + 11, lcolor);
        }

        // Draw profile icon (person silhouette)
        if (profileButton.f_93624_) {
            int px = profileButton.m_252754_();
            int py = profileButton.m_252907_();
            int pcolor = profileButton.m_274382_() ? 0xFFFFFFFF : 0xFFCCCCCC;

            guiGraphics.m_280509_(px + 7, py + 4, px + 13, py + 10, pcolor);  // head
            guiGraphics.m_280509_(px + 5, py + 11, px + 15, py + 16, pcolor); // body
        }

        // Draw friends icon
        if (friendsButton.f_93624_) {
            int fx = friendsButton.m_252754_();
            int fy = friendsButton.m_252907_();
            int fcolor;
            if (friendsButton.m_274382_()) {
                fcolor = 0xFFFFFFFF;
            } else if (pulseOn) {
                // 0.5 + 0.5 * sin stays between 0 and 1, so alpha runs from 102 to 255. It reads
                // 178 where sin is zero, and one full cycle takes about 1885 ms. The alpha is
                // shifted into the top byte over white.
                int pulse = (int) (102 + 153 * (0.5 + 0.5 * Math.sin(Util.m_137550_() / 300.0)));
                fcolor = (pulse << 24) | 0xFFFFFF;
            } else {
                fcolor = 0xFFCCCCCC;
            }

            guiGraphics.m_280509_(fx + 5, fy + 4, fx + 11, fy + 10, fcolor);  // head
            guiGraphics.m_280509_(fx + 4, fy + 10, fx + 12, fy + 16, fcolor); // body
            guiGraphics.m_280509_(fx + 13, fy + 3, fx + 15, fy + 12, fcolor); // plus, vertical
            guiGraphics.m_280509_(fx + 10, fy + 6, fx + 18, fy + 8, fcolor); // plus, horizontal
        }

        // The fixed hint shows on both forms, 25 px below the password box.
        if (state == State.REGISTER || state == State.LOGIN) {
            guiGraphics.m_280137_(this.f_96547_, "Password must be 6-16 characters.", centerX, centerY + 35, 0xAAAAAA);
        }

        // Register state footer note about data storage
        if (state == State.REGISTER) {
            int noteY = centerY + SCREEN_HEIGHT / 2 - 42;
            guiGraphics.m_280137_(this.f_96547_, "Your account and messages are stored encrypted on the mod's server.", centerX, noteY, 0xAAAAAA);
            guiGraphics.m_280137_(this.f_96547_, "Messages are deleted after 7 days, so you can always look", centerX, noteY + 12, 0xAAAAAA);
            guiGraphics.m_280137_(this.f_96547_, "  back at your recent chat history with your friends.", centerX, noteY + 24, 0xAAAAAA);
        }

        // Maintenance state
        if (state == State.MAINTENANCE) {
            // Lines are spaced 20 px from centerY - 60. The duration and end lines appear only for
            // positive values, and each one moves the closing line down by 20.
            int warnY = centerY - 60;
            int warnColor = 0xFFFFCC00;
            guiGraphics.m_280137_(this.f_96547_, "⚠ Maintenance in progress", centerX, warnY, warnColor);
            guiGraphics.m_280137_(this.f_96547_, maintenanceReason, centerX, warnY + 20, 0xFFFFFF);
            int infoY = warnY + 40;
            if (maintenanceDurationMinutes > 0) {
                guiGraphics.m_280137_(this.f_96547_, "Estimated duration: " + formatDuration(maintenanceDurationMinutes), centerX, infoY, 0xFFFFFF);
                infoY += 20;
            }
            if (maintenanceEndsTimestamp > 0) {
                String endsLocal = formatMaintenanceEndLocal();
                guiGraphics.m_280137_(this.f_96547_, "Planned end: " + endsLocal + " (local time)", centerX, infoY, 0xFFFFFF);
                infoY += 20;
            }
            guiGraphics.m_280137_(this.f_96547_, "Please try again later.", centerX, infoY + 5, 0xAAAAAA);
        }
    }

    /**
     * The cache is replaced only by a successful reply that carries a request array, so a failed
     * or empty reply keeps the last list on screen. If FRIENDS is still showing when the reply
     * arrives, the new requests are marked viewed and their heads are requested.
     */
    private void refreshFriendRequests() {
        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) return;

        Util.m_183991_().execute(() -> {
            FriendRequestsResponse response = UserApi.getFriendRequests(token);
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> {
                if (response != null && response.success && response.requests != null) {
                    FriendRequestCache.update(Arrays.asList(response.requests));
                    friendRequests = FriendRequestCache.getRequests();
                    if (state == State.FRIENDS) {
                        FriendRequestCache.markViewed();
                        loadFriendRequestHeads();
                    }
                }
            });
        });
    }

    /**
     * A failure leaves FriendListCache unchanged and shows no message. Render picks up a
     * successful update on its next frame.
     */
    private void refreshFriendList() {
        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) return;
        Util.m_183991_().execute(() -> {
            FriendsListResponse response = UserApi.getFriendsList(token);
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> {
                if (response != null && response.success && response.friends != null) {
                    FriendListCache.update(Arrays.asList(response.friends));
                }
            });
        });
    }

    /**
     * Called from refreshFriendRequests' client-thread callback. It iterates the friendRequests
     * list and queues one download per name that is not yet in the map.
     */
    private void loadFriendRequestHeads() {
        for (FriendRequest req : friendRequests) {
            // Names already in friendRequestHeadTextures are skipped. A name whose download is
            // still running is not in the map yet, so a second call before it finishes starts
            // another download.
            if (friendRequestHeadTextures.containsKey(req.username)) continue;
            String name = req.username;
            Util.m_183991_().execute(() -> {
                try {
                    HttpURLConnection connection = HttpClient.openConnection("https://api.mcheads.org/head/" + name + "/16");
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int responseCode = connection.getResponseCode();
                    // On a non-200 status the name stays out of the map, so a later call to this
                    // method tries it again.
                    if (responseCode != 200) { connection.disconnect(); return; }
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] chunk = new byte[4096];
                        int read;
                        while ((read = in.read(chunk)) != -1) {
                            buffer.write(chunk, 0, read);
                        }
                    }
                    connection.disconnect();
                    NativeImage image = NativeImage.m_85058_(new ByteArrayInputStream(buffer.toByteArray()));
                    DynamicTexture texture = new DynamicTexture(image);
                    Minecraft mc = Minecraft.m_91087_();
                    mc.execute(() -> {
                        ResourceLocation loc = mc.m_91097_().m_118490_("simpleonlinechat/heads/friend/" + name.toLowerCase(), texture);
                        ResourceLocation earlier = friendRequestHeadTextures.put(name, loc);
                        // A download for the same name that finished first is released.
                        if (earlier != null) mc.m_91097_().m_118513_(earlier);
                        friendRequestHeadDynamicTextures.put(name, texture);
                    });
                } catch (Exception ignored) {}
            });
        }
    }

    /**
     * The same fetch as the request heads, but into separate static maps under the friendlist path
     * prefix. A name that appears in both lists is therefore downloaded and registered twice.
     */
    private void loadFriendListHead(String name) {
        if (friendListHeadTextures.containsKey(name)) return;
        Util.m_183991_().execute(() -> {
            try {
                HttpURLConnection connection = HttpClient.openConnection("https://api.mcheads.org/head/" + name + "/16");
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int responseCode = connection.getResponseCode();
                if (responseCode != 200) { connection.disconnect(); return; }
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] chunk = new byte[4096];
                    int read;
                    while ((read = in.read(chunk)) != -1) buffer.write(chunk, 0, read);
                }
                connection.disconnect();
                NativeImage image = NativeImage.m_85058_(new ByteArrayInputStream(buffer.toByteArray()));
                DynamicTexture texture = new DynamicTexture(image);
                Minecraft mc = Minecraft.m_91087_();
                mc.execute(() -> {
                    ResourceLocation loc = mc.m_91097_().m_118490_("simpleonlinechat/heads/friendlist/" + name.toLowerCase(), texture);
                    ResourceLocation earlier = friendListHeadTextures.put(name, loc);
                    // A download for the same name that finished first is released.
                    if (earlier != null) mc.m_91097_().m_118513_(earlier);
                    friendListHeadDynamicTextures.put(name, texture);
                });
            } catch (Exception ignored) {}
        });
    }

    /**
     * The input is trimmed, so a name of only spaces counts as empty. The button stays off until
     * the reply arrives, and only success clears the box, so a failed name stays in place for
     * correction.
     */
    private void onAddFriend() {
        String friendUsername = addFriendBox.m_94155_().trim();
        if (friendUsername.isEmpty()) {
            statusMessage = "Please enter a username.";
            return;
        }

        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) {
            statusMessage = "Session expired. Please log in again.";
            return;
        }

        addFriendButton.f_93623_ = false;
        statusMessage = "Sending friend request...";

        Util.m_183991_().execute(() -> {
            UserResponse response = UserApi.addFriend(token, friendUsername);
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> {
                addFriendButton.f_93623_ = true;
                if (response == null) {
                    statusMessage = "Could not reach the server. Please try again.";
                    return;
                }
                if (!response.success) {
                    if ("invalid_username".equals(response.error)) {
                        statusMessage = "Please enter a username.";
                    } else if ("user_not_found".equals(response.error)) {
                        statusMessage = "That player was not found.";
                    } else if ("cannot_add_self".equals(response.error)) {
                        statusMessage = "You cannot add yourself.";
                    } else if ("already_friends".equals(response.error)) {
                        // The message repeats the name as typed and trimmed, not a name from the
                        // server.
                        statusMessage = "You are already friends with " + friendUsername + ".";
                    } else if ("request_pending".equals(response.error)) {
                        statusMessage = "A friend request is already pending.";
                    } else {
                        statusMessage = "Failed to send friend request.";
                    }
                    return;
                }
                statusMessage = "Friend request sent to " + friendUsername + ".";
                addFriendBox.m_94144_("");
            });
        });
    }

    /**
     * The accept reply is not read; the request list is fetched again either way, and that fetch
     * decides what the page shows next.
     */
    private void onAcceptFriendRequest(int requestId) {
        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) return;
        Util.m_183991_().execute(() -> {
            UserApi.acceptFriendRequest(token, requestId);
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> refreshFriendRequests());
        });
    }

    /**
     * Works like accept: the reply is ignored and the request list is fetched again afterwards.
     */
    private void onRemoveFriendRequest(int requestId) {
        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) return;
        Util.m_183991_().execute(() -> {
            UserApi.removeFriendRequest(token, requestId);
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> refreshFriendRequests());
        });
    }

    /**
     * chatTop is centerY - 110 and chatBottom is centerY + 114, which leaves room for the 18 px
     * input row. chatX is dividerX + 6, i.e. centerX - 74, so chatW is 308. The header and status
     * line fill chatTop - 2 to chatTop + 26, above the message area.
     */
    private void renderChatPanel(GuiGraphics guiGraphics, int centerX, int centerY, int dividerX, int mouseX, int mouseY) {
        int chatX = dividerX + 6;
        int chatTop = centerY - 110;
        int chatBottom = centerY + SCREEN_HEIGHT / 2 - 4 - CHAT_ROW_H - 4;
        int chatW = (centerX + SCREEN_WIDTH / 2) - chatX - 6;

        // Chat header
        guiGraphics.m_280488_(this.f_96547_, "Chat with " + activeChatFriend, chatX, chatTop - 2, 0xFFFFFF);

        // Online/offline status
        String statusLine = "";
        // Only the first cache entry whose name matches is used. A name not found in the cache
        // leaves statusLine empty, and no status is drawn.
        for (Friend f : FriendListCache.getFriends()) {
            if (!f.username.equals(activeChatFriend)) continue;
            if (f.online) {
                statusLine = "Online";
            } else if (f.lastOnline != null && !f.lastOnline.isEmpty()) {
                statusLine = "Last online: " + formatLastOnline(f.lastOnline);
            } else {
                statusLine = "Offline";
            }
            break;
        }
        if (!statusLine.isEmpty()) {
            // Green is chosen only for the exact text Online; a last-online line and Offline are
            // grey.
            int statusColor = statusLine.equals("Online") ? 0xFF4CD964 : 0xFFAAAAAA;
            guiGraphics.m_280488_(this.f_96547_, statusLine, chatX, chatTop + 10, statusColor);
        }

        List<Message> messages = ChatCache.getMessages();
        // lineH is 14 (CHAT_ROW_H 18 minus 4). With 20 messages, contentH = 280 and viewportH =
        // (centerY + 114) - (centerY - 84) = 198, so maxScroll is 82. The viewport is measured
        // from chatTop + 26, where the drawn area starts.
        int lineH = CHAT_ROW_H - 4;
        int contentH = messages.size() * lineH;
        int viewportH = chatBottom - (chatTop + 26);
        int maxScroll = Math.max(0, contentH - viewportH);
        if (chatScroll > maxScroll) chatScroll = maxScroll;
        if (chatScroll < 0) chatScroll = 0;

        guiGraphics.m_280588_(chatX, chatTop + 26, chatX + chatW, chatBottom);
        // Newest message sits at the bottom; scrolling back moves the history down into view
        int startY = chatBottom + chatScroll;
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            // With 3 messages and chatScroll 0, i = 2 draws at chatBottom - 14, i = 1 at
            // chatBottom - 28 and i = 0 at chatBottom - 42. Raising chatScroll by 18 moves all of
            // them 18 px down.
            int y = startY - (messages.size() - i) * lineH;
            // Lines wholly outside the area from chatTop + 26 to chatBottom are skipped, while
            // lines partly inside are still drawn.
            if (y + lineH < chatTop + 26 || y > chatBottom) continue;
            int color = m.outgoing ? 0xFF4CD964 : 0xFFAAAAAA;
            // The time suffix is added only when createdAt is present; formatTime keeps up to five
            // characters after its first space.
            String time = (m.createdAt != null && !m.createdAt.isEmpty()) ? " [" + formatTime(m.createdAt) + "]" : "";
            String text = (m.outgoing ? "You: " : m.from + ": ") + m.text + time;
            guiGraphics.m_280488_(this.f_96547_, text, chatX + 2, y, color);
        }
        guiGraphics.m_280618_();
    }

    private String formatMaintenanceEndLocal() {
        try {
            // The value is read as epoch seconds and shown in the system default zone. Any
            // exception while converting or formatting gives the text unknown instead.
            Instant instant = Instant.ofEpochSecond(maintenanceEndsTimestamp);
            ZonedDateTime local = instant.atZone(ZoneId.systemDefault());
            return local.format(DateTimeFormatter.ofPattern("dd.MM.yyyy. HH:mm"));
        } catch (Exception ignored) {
            return "unknown";
        }
    }

    /**
     * Callers pass only positive values. 90 gives 1h 30m, 120 gives 2h and 45 gives 45m, so a zero
     * part is left out.
     */
    private String formatDuration(long minutes) {
        long hours = minutes / 60;
        long mins = minutes % 60;
        if (hours > 0 && mins > 0) {
            return hours + "h " + mins + "m";
        } else if (hours > 0) {
            return hours + "h";
        } else {
            return mins + "m";
        }
    }

    private String formatTime(String createdAt) {
        // Keeps at most five characters after the first space: abc 12:34:56 becomes 12:34. Input
        // with no space is returned unchanged.
        int space = createdAt.indexOf(' ');
        return space >= 0 ? createdAt.substring(space + 1, Math.min(createdAt.length(), space + 6)) : createdAt;
    }

    private String formatLastOnline(String lastOnline) {
        // Keeps the part before the first space and up to five characters after it: abc 12:34:56
        // becomes abc 12:34. Input with no space is returned whole.
        int space = lastOnline.indexOf(' ');
        return space >= 0
                ? lastOnline.substring(0, space) + " " + lastOnline.substring(space + 1, Math.min(lastOnline.length(), space + 6))
                : lastOnline;
    }

    private void onSendMessage() {
        String text = chatInputBox.m_94155_().trim();
        // Both checks come before the token check, so empty or whitespace-only input with no chat
        // open sends nothing and also keeps the box contents.
        if (text.isEmpty() || activeChatFriend.isEmpty()) return;

        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) return;

        // The box is cleared and the recipient captured before the task runs, so switching chats
        // while the send is running does not change who receives it. The send reply is not read.
        chatInputBox.m_94144_("");
        String to = activeChatFriend;
        Util.m_183991_().execute(() -> {
            UserApi.sendMessage(token, to, text);
            // Asks for the messages at once, after the send has landed, so the poll sees it.
            ChatCache.setMessagesLastPoll(0);
        });
    }

    private void onDeleteFriendClicked() {
        if (activeChatFriend.isEmpty()) return;
        // The name is captured here because m_6375_ puts the previous activeChatFriend back as
        // soon as this method returns.
        String friend = activeChatFriend;
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new ConfirmScreen(
                confirm -> {
                    // This screen is set back before any deletion, so the confirmed delete's
                    // callback updates this same instance.
                    mc.m_91152_(this);
                    if (confirm) onDeleteFriendConfirmed(friend);
                },
                Component.m_237113_("Remove friend"),
                Component.m_237113_("Remove " + friend + " from your friends?")
        ));
    }

    /**
     * The server reply is not read. The chat is closed only if it still shows the removed friend,
     * and the friend list is fetched again either way.
     */
    private void onDeleteFriendConfirmed(String friend) {
        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) return;
        Util.m_183991_().execute(() -> {
            UserApi.deleteFriend(token, friend);
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> {
                if (activeChatFriend.equals(friend)) {
                    activeChatFriend = "";
                    ChatCache.clearActive();
                }
                refreshFriendList();
            });
        });
    }

    private boolean isMouseOver(int x, int y, int w, int h, int mx, int my) {
        // Both edges count, so the hit area is w + 1 by h + 1: with x 10 and w 12, every mx from
        // 10 to 22 counts as over.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    @Override
    public void m_7379_() {
        // Only the per-instance reference is dropped; the static head caches stay for the next
        // instance and are emptied only by onLogout.
        headTexture = null;
        super.m_7379_();
    }

    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Whenever m_7222_ returns one of the three icon buttons, m_7522_(null) is called, the
        // same call their click handlers make.
        if (m_7222_() == profileButton || m_7222_() == logoutButton || m_7222_() == friendsButton) {
            m_7522_(null);
        }
        passwordBox.m_94120_();
        uuidBox.m_94120_();
        newPasswordBox.m_94120_();

        // Toggle pulse every 500ms
        long now = Util.m_137550_();
        // The flip happens on the first tick after more than 500 ms, so each half-period is at
        // least 500 ms and is rounded up to the tick that follows.
        if (now - lastPulseToggle > 500) {
            lastPulseToggle = now;
            pulseVisible = !pulseVisible;
        }
        // Only pulse if there are unviewed requests and not on friends page
        pulseOn = pulseVisible && FriendRequestCache.hasUnviewed() && state != State.FRIENDS;
    }

    /**
     * Hit-tests the hand-drawn parts before handing the click to super: first the request Accept
     * and Remove boxes on FRIENDS, then each friend's X box and row on AUTHENTICATED. A click
     * handled here returns true and never reaches the widgets.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (state == State.FRIENDS && !friendRequests.isEmpty()) {
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            int rightX = centerX + SCREEN_WIDTH / 2 - 20;
            int listTop = centerY - 60;
            int rowY = listTop;
            int rowH = 22;
            int btnW = 56;
            int btnH = 18;

            for (FriendRequest req : friendRequests) {
                int acceptX = rightX - btnW * 2 - 6;
                int removeX = rightX - btnW;

                // The list is the one render stored last frame, so request IDs match the rows the
                // user saw.
                if (isMouseOver(acceptX, rowY, btnW, btnH, (int) mouseX, (int) mouseY)) {
                    onAcceptFriendRequest(req.id);
                    return true;
                }
                if (isMouseOver(removeX, rowY, btnW, btnH, (int) mouseX, (int) mouseY)) {
                    onRemoveFriendRequest(req.id);
                    return true;
                }
                rowY += rowH + 4;
            }
        }
        if (state == State.AUTHENTICATED) {
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            int dividerX = centerX - SCREEN_WIDTH / 2 + 160;
            int listTop = centerY - 110;
            int listBottom = centerY + SCREEN_HEIGHT / 2 - 4;
            int fListX = centerX - SCREEN_WIDTH / 2 + 4;
            int xBtnX = dividerX - 16;
            List<Friend> friends = FriendListCache.getFriends();
            // Clamped again because the cached list may have shrunk since the last frame. Without
            // this, a stale scroll value would place the hit boxes on different rows than render
            // draws.
            int maxScroll = Math.max(0, friends.size() * FRIEND_ROW_H - (listBottom - listTop));
            if (friendListScroll > maxScroll) friendListScroll = maxScroll;
            if (friendListScroll < 0) friendListScroll = 0;
            for (int i = 0; i < friends.size(); i++) {
                Friend f = friends.get(i);
                int fRowY = listTop - friendListScroll + i * FRIEND_ROW_H;
                if (fRowY + FRIEND_ROW_H <= listTop || fRowY >= listBottom) continue;
                int xBtnY = fRowY + 3;
                if (isMouseOver(xBtnX, xBtnY, 12, 12, (int) mouseX, (int) mouseY)) {
                    // activeChatFriend is set to the clicked friend before the confirm screen
                    // opens. onDeleteFriendClicked reads the name from this field, and the open
                    // chat is put back once the name is captured, so Cancel leaves it as it was.
                    String openChat = activeChatFriend;
                    activeChatFriend = f.username;
                    onDeleteFriendClicked();
                    activeChatFriend = openChat;
                    return true;
                }
                // The row area runs from fListX to the X box across the full 20 px row; it is
                // tested after the X box, so a click on the X never opens the chat.
                if (isMouseOver(fListX, fRowY, xBtnX - fListX, FRIEND_ROW_H, (int) mouseX, (int) mouseY)) {
                    activeChatFriend = f.username;
                    ChatCache.setActiveFriend(f.username);
                    // Opening a chat puts it back at the newest message, whatever the previous
                    // friend's chat was scrolled to.
                    chatScroll = 0;
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter runs the action of whichever box m_93696_ reports true for, tested in this order:
        // password, add friend, new password, chat. A box that is hidden on the current page can
        // still match here.
        if (passwordBox.m_93696_() && keyCode == GLFW.GLFW_KEY_ENTER) {
            onActionButton();
            return true;
        }
        if (addFriendBox.m_93696_() && keyCode == GLFW.GLFW_KEY_ENTER) {
            onAddFriend();
            return true;
        }
        if (newPasswordBox.m_93696_() && keyCode == GLFW.GLFW_KEY_ENTER) {
            onChangePassword();
            return true;
        }
        if (chatInputBox.m_93696_() && keyCode == GLFW.GLFW_KEY_ENTER) {
            onSendMessage();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (state == State.AUTHENTICATED) {
            if (!activeChatFriend.isEmpty()) {
                // delta is cast to int before multiplying, so one notch of 1.0 moves 18 px in the
                // chat. A positive value raises chatScroll and brings older messages into view,
                // and renderChatPanel clamps the result.
                chatScroll += (int) delta * CHAT_ROW_H;
                return true;
            } else {
                // In the list a positive delta lowers friendListScroll by 20 px per notch, the
                // opposite sign to the chat. Render and m_6375_ clamp it before use.
                friendListScroll -= (int) delta * FRIEND_ROW_H;
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }
}
