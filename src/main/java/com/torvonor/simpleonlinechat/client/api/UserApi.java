/*
 * Turns chat account, friend, message and maintenance actions into HTTP calls against one base
 * URL. Each public method puts its arguments into a small JSON object and passes the text to a
 * private helper. The helper POSTs it to BASE_URL plus an endpoint name and parses the reply with
 * the shared Gson instance. The helpers differ only in the class they parse into. Any non-200
 * status or caught exception becomes a null return instead of an error, so callers must
 * null-check. No state is kept between calls; the caller passes the token string in each time.
 */
package com.torvonor.simpleonlinechat.client.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Every member is static and each call opens its own connection, so calls do not depend on each
 * other's order.
 */
public class UserApi {

    /**
     * The trailing slash lets endpoint names be appended directly, e.g. BASE_URL +
     * "user_login.php".
     */
    static final String BASE_URL = "https://chat-api.example/api/soc/";
    /**
     * One Gson is shared by every call and fills the public fields of each response class by name.
     */
    private static final Gson   GSON     = new Gson();

    // ===================== ACCOUNT ENDPOINTS =====================

    public static UserResponse checkUser(UUID uuid) {
        // UUID.toString gives 36 characters in 8-4-4-4-12 groups, and dropping the four hyphens
        // leaves 32 hex digits. A null uuid throws NullPointerException here, outside any try, so
        // it reaches the caller instead of becoming null.
        String cleanUuid = uuid.toString().replace("-", "");
        JsonObject body = new JsonObject();
        // JsonObject.toString yields compact JSON such as {"uuid":"<32 hex digits>"}.
        body.addProperty("uuid", cleanUuid);
        return post("user_check.php", body.toString());
    }

    public static UserResponse register(UUID uuid, String password) {
        // Uses the same hyphen-free form as checkUser, so both calls send the same id for one
        // player.
        String cleanUuid = uuid.toString().replace("-", "");
        JsonObject body = new JsonObject();
        body.addProperty("uuid", cleanUuid);
        // Gson escapes quotes and backslashes in the password, and a null String is stored as JSON
        // null.
        body.addProperty("password", password);
        return post("user_register.php", body.toString());
    }

    public static UserResponse login(UUID uuid, String password) {
        // Builds the same body as register; only the endpoint differs.
        String cleanUuid = uuid.toString().replace("-", "");
        JsonObject body = new JsonObject();
        body.addProperty("uuid", cleanUuid);
        body.addProperty("password", password);
        return post("user_login.php", body.toString());
    }

    /**
     * The token is not checked locally; only the server's reply says whether it is valid.
     */
    public static UserResponse validateToken(String token) {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        return post("user_validate_token.php", body.toString());
    }

    public static UserResponse changePassword(String token, String newPassword) {
        JsonObject body = new JsonObject();
        body.addProperty("token",        token);
        // The new password goes under the key new_password, alongside the token that identifies
        // the account.
        body.addProperty("new_password", newPassword);
        return post("user_change_password.php", body.toString());
    }

    public static UserResponse deleteAccount(String token, String password) {
        JsonObject body = new JsonObject();
        // Deletion needs both the token and the current password in the body.
        body.addProperty("token",    token);
        body.addProperty("password", password);
        return post("user_delete.php", body.toString());
    }

    // ===================== FRIEND ENDPOINTS =====================

    public static UserResponse addFriend(String token, String username) {
        JsonObject body = new JsonObject();
        body.addProperty("token",    token);
        // The friend is named by username, not by UUID.
        body.addProperty("username", username);
        return post("friend_add.php", body.toString());
    }

    public static FriendRequestsResponse getFriendRequests(String token) {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        // Goes through postFriendRequests so the reply is parsed as FriendRequestsResponse, not
        // UserResponse.
        return postFriendRequests("friend_requests.php", body.toString());
    }

    public static UserResponse acceptFriendRequest(String token, int requestId) {
        JsonObject body = new JsonObject();
        body.addProperty("token",      token);
        // addProperty with an int writes a JSON number, e.g. "request_id":12, not a string.
        body.addProperty("request_id", requestId);
        return post("friend_accept.php", body.toString());
    }

    public static UserResponse removeFriendRequest(String token, int requestId) {
        JsonObject body = new JsonObject();
        body.addProperty("token",      token);
        // Takes the same request_id body as acceptFriendRequest; only the endpoint differs.
        body.addProperty("request_id", requestId);
        return post("friend_remove.php", body.toString());
    }

    public static FriendsListResponse getFriendsList(String token) {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        // Parsed as FriendsListResponse through its own helper.
        return postFriendsList("friends_list.php", body.toString());
    }

    public static UserResponse deleteFriend(String token, String friendUsername) {
        JsonObject body = new JsonObject();
        body.addProperty("token",    token);
        // Unlike removeFriendRequest, this targets an existing friend by username rather than a
        // request by id.
        body.addProperty("username", friendUsername);
        return post("friend_delete.php", body.toString());
    }

    // ===================== MESSAGE ENDPOINTS =====================

    /** Send a message to another user */
    public static UserResponse sendMessage(String token, String to, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("token",   token);
        body.addProperty("to",      to);
        // The recipient and text are sent as given; empty strings are not rejected here.
        body.addProperty("message", message);
        return post("message_send.php", body.toString());
    }

    /**
     * Get messages in a conversation with the given user, after the given message ID.
     */
    public static MessagesResponse getMessages(String token, String with, int afterId) {
        JsonObject body = new JsonObject();
        body.addProperty("token",    token);
        body.addProperty("with",     with);
        // afterId is sent as a JSON number; the server decides which messages count as after it.
        body.addProperty("after_id", afterId);
        return postMessages("messages_get.php", body.toString());
    }

    /** Get total unread message count for the logged-in user */
    public static UnreadResponse getUnreadCount(String token) {
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        // The reply is parsed as UnreadResponse.
        return postUnread("messages_unread.php", body.toString());
    }

    // ===================== MAINTENANCE ENDPOINT =====================

    public static MaintenanceInfo checkMaintenance() {
        try {
            HttpURLConnection conn = HttpClient.openConnection(BASE_URL + "maintenance_status.php");
            // This is the only call that uses GET with no request body and no token.
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            // The connect and read limits are 5000 ms each. The read limit applies to each
            // blocking read, so a reply that trickles in can take longer overall. A timeout throws
            // SocketTimeoutException, which ends in a null return.
            conn.setReadTimeout(5000);
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, returns null without reading
            // the body.
            if (code != 200) { conn.disconnect(); return null; }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            String line;
            StringBuilder response = new StringBuilder();
            // readLine drops line endings, so a multi-line reply is joined onto one line. JSON
            // still parses, since newlines outside strings are only whitespace.
            while ((line = reader.readLine()) != null) { response.append(line); }
            reader.close(); conn.disconnect();
            // An empty body makes Gson return null. Malformed JSON throws JsonSyntaxException,
            // which is caught and returned as null. Keys missing from the reply leave fields at
            // false or null.
            return GSON.fromJson(response.toString(), MaintenanceInfo.class);
        } catch (Exception e) { return null; }
    }

    // ===================== PRIVATE HTTP HELPERS =====================

    private static UserResponse post(String endpoint, String jsonBody) {
        try {
            HttpURLConnection conn = HttpClient.openConnection(BASE_URL + endpoint);
            conn.setRequestMethod("POST");
            // Declares the body as JSON; the body itself is always the JsonObject text built by a
            // public method.
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000); conn.setReadTimeout(5000);
            // Must come before getOutputStream, which otherwise throws ProtocolException.
            conn.setDoOutput(true);
            // try-with-resources closes the stream so the whole body is written before
            // getResponseCode sends the request.
            try (OutputStream os = conn.getOutputStream()) {
                // The length is in UTF-8 bytes, not chars: "é" is one char but two bytes.
                byte[] input = jsonBody.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            // This call sends the request and blocks until the status line arrives or the read
            // timeout expires.
            int code = conn.getResponseCode();
            if (code != 200) { conn.disconnect(); return null; }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = reader.readLine()) != null) { response.append(line); }
            reader.close(); conn.disconnect();
            // A reply without a "success" key leaves success false, so it reads as a failure.
            return GSON.fromJson(response.toString(), UserResponse.class);
        } catch (Exception e) { return null; }
    }

    /**
     * Same request steps as post; only the target class of the parse differs.
     */
    private static FriendRequestsResponse postFriendRequests(String endpoint, String jsonBody) {
        try {
            HttpURLConnection conn = HttpClient.openConnection(BASE_URL + endpoint);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000); conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = jsonBody.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            int code = conn.getResponseCode();
            if (code != 200) { conn.disconnect(); return null; }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = reader.readLine()) != null) { response.append(line); }
            reader.close(); conn.disconnect();
            // Missing keys leave fields of FriendRequestsResponse at their defaults.
            return GSON.fromJson(response.toString(), FriendRequestsResponse.class);
        } catch (Exception e) { return null; }
    }

    /**
     * Same steps as post, parsing into FriendsListResponse.
     */
    private static FriendsListResponse postFriendsList(String endpoint, String jsonBody) {
        try {
            HttpURLConnection conn = HttpClient.openConnection(BASE_URL + endpoint);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000); conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = jsonBody.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            int code = conn.getResponseCode();
            if (code != 200) { conn.disconnect(); return null; }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = reader.readLine()) != null) { response.append(line); }
            reader.close(); conn.disconnect();
            return GSON.fromJson(response.toString(), FriendsListResponse.class);
        } catch (Exception e) { return null; }
    }

    /**
     * Same steps as post, parsing into MessagesResponse.
     */
    private static MessagesResponse postMessages(String endpoint, String jsonBody) {
        try {
            HttpURLConnection conn = HttpClient.openConnection(BASE_URL + endpoint);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000); conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = jsonBody.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            int code = conn.getResponseCode();
            if (code != 200) { conn.disconnect(); return null; }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = reader.readLine()) != null) { response.append(line); }
            reader.close(); conn.disconnect();
            return GSON.fromJson(response.toString(), MessagesResponse.class);
        } catch (Exception e) { return null; }
    }

    /**
     * Same steps as post, parsing into UnreadResponse.
     */
    private static UnreadResponse postUnread(String endpoint, String jsonBody) {
        try {
            HttpURLConnection conn = HttpClient.openConnection(BASE_URL + endpoint);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(5000); conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = jsonBody.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            int code = conn.getResponseCode();
            if (code != 200) { conn.disconnect(); return null; }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = reader.readLine()) != null) { response.append(line); }
            reader.close(); conn.disconnect();
            return GSON.fromJson(response.toString(), UnreadResponse.class);
        } catch (Exception e) { return null; }
    }
}
