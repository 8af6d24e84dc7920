// Stand-in for the mod's chat backend and the player-head image service, which cannot be had here:
// an in-memory HTTP server written from the mod's callers, for local runs and tests.
package chatserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChatServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long ONLINE_MS = 2 * 60 * 1000;

    private static final class Account {
        final String uuid, name;
        String password;
        Long lastSeen;
        Account(String uuid, String name, String pw) { this.uuid = uuid; this.name = name; password = pw; }
    }
    private record Request(int id, String from, String to) {}
    private static final class Msg {
        final int id; final String from, to, text; final long createdAt; boolean read;
        Msg(int id, String from, String to, String text, long createdAt) {
            this.id = id; this.from = from; this.to = to; this.text = text; this.createdAt = createdAt;
        }
    }

    private final Object lock = new Object();
    private final Map<String, String> players = new LinkedHashMap<>();   // uuid hex -> name
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // uuid hex -> account
    private final Map<String, String> tokens = new HashMap<>();          // token -> uuid hex
    private final Set<String> friendships = new HashSet<>();             // "uuidA|uuidB", A < B
    private final List<Request> requests = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();
    private int nextRequestId = 1, nextMessageId = 1;
    private final Instant started = Instant.now();
    private String maintenance;
    private long maintenanceMinutes = 60;
    private String latestVersion;
    private HttpServer server;
    private ExecutorService executor;

    public static ChatServer start(String... args) throws IOException {
        ChatServer cs = new ChatServer();
        int port = 8080;
        for (int i = 0; i < args.length; i++) {
            String flag = args[i];
            if (i + 1 >= args.length) throw new IllegalArgumentException("Missing value for " + flag);
            String v = args[++i];
            switch (flag) {
                case "--port" -> port = Integer.parseInt(v);
                case "--players" -> {
                    for (String n : v.split(",")) if (!n.isBlank()) cs.players.put(offlineUuid(n.trim()), n.trim());
                }
                case "--maintenance" -> cs.maintenance = v;
                case "--maintenance-minutes" -> cs.maintenanceMinutes = Long.parseLong(v);
                case "--latest-version" -> cs.latestVersion = v;
                default -> throw new IllegalArgumentException("Unknown flag " + flag);
            }
        }
        if (cs.latestVersion == null) cs.latestVersion = bundledVersion();
        cs.server = HttpServer.create(new InetSocketAddress(port), 0);
        cs.executor = Executors.newCachedThreadPool();
        cs.server.setExecutor(cs.executor);
        cs.server.createContext("/", cs::handle);
        cs.server.start();
        return cs;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        System.out.println("Chat server listening on http://localhost:" + start(args).port());
    }

    private static String offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private static String bundledVersion() {
        try (InputStream in = ChatServer.class.getResourceAsStream("/simpleonlinechat/mod.properties")) {
            if (in == null) return "unknown";
            Properties p = new Properties();
            p.load(in);
            return p.getProperty("mod_version", "unknown");
        } catch (IOException e) { return "unknown"; }
    }

    // ---------------- HTTP plumbing ----------------

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/head/")) { head(ex, path); return; }
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Object answer;
            try {
                synchronized (lock) {
                    answer = switch (endpoint) {
                        case "maintenance_status.php" -> maintenanceStatus();
                        case "mod_update.php" -> ok("version", latestVersion, "released_at", fmt(started.toEpochMilli()));
                        default -> ENDPOINTS.contains(endpoint) ? dispatch(endpoint, body(raw)) : null;
                    };
                }
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
                ex.sendResponseHeaders(400, -1);
                return;
            }
            if (answer == null) { ex.sendResponseHeaders(404, -1); return; }
            send(ex, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static JsonObject body(byte[] raw) {
        JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) throw new JsonParseException("body is not a JSON object");
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String uuid(JsonObject o) { return str(o, "uuid").toLowerCase(Locale.ROOT).replace("-", ""); }

    private static int num(JsonObject o, String key, int dflt) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsInt();
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("success", true);
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> err(String code) { return obj("success", false, "error", code); }

    private static String fmt(long epochMillis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneId.systemDefault()).format(FMT);
    }

    private void head(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        int size;
        try { size = parts.length == 4 && !parts[2].isEmpty() ? Integer.parseInt(parts[3]) : -1; }
        catch (NumberFormatException e) { size = -1; }
        if (size < 1 || size > 512) { ex.sendResponseHeaders(404, -1); return; }
        // Every head is a plain grey square of the requested size, whatever the player named in
        // the path; a real player-head service draws that player's own face instead.
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, "image/png", out.toByteArray());
    }

    // ---------------- backend ----------------

    private static final Set<String> ENDPOINTS = Set.of("user_check.php", "user_register.php", "user_login.php",
            "user_validate_token.php", "user_change_password.php", "user_delete.php", "friend_add.php",
            "friend_requests.php", "friend_accept.php", "friend_remove.php", "friends_list.php", "friend_delete.php",
            "message_send.php", "messages_get.php", "messages_unread.php");

    private Object maintenanceStatus() {
        if (maintenance == null) return ok("maintenance", false);
        long start = started.getEpochSecond(), end = start + maintenanceMinutes * 60;
        return ok("maintenance", true, "reason", maintenance, "starts_at", fmt(start * 1000), "ends_at", fmt(end * 1000),
                "starts_timestamp", start, "ends_timestamp", end, "duration_minutes", maintenanceMinutes);
    }

    private Object dispatch(String endpoint, JsonObject o) {
        switch (endpoint) {
            case "user_check.php": {
                String uuid = uuid(o);
                String name = players.get(uuid);
                return name == null ? err("user_not_found") : ok("exists", accounts.containsKey(uuid), "username", name);
            }
            case "user_register.php": {
                String uuid = uuid(o), pw = str(o, "password");
                if (!players.containsKey(uuid)) return err("user_not_found");
                if (pw.length() < 6 || pw.length() > 16) return err("invalid_password");
                if (accounts.containsKey(uuid)) return err("already_registered");
                Account a = new Account(uuid, players.get(uuid), pw);
                accounts.put(uuid, a);
                return ok("username", a.name, "token", newToken(a));
            }
            case "user_login.php": {
                Account a = accounts.get(uuid(o));
                if (a == null || !a.password.equals(str(o, "password"))) return err("invalid_credentials");
                return ok("username", a.name, "token", newToken(a));
            }
        }
        Account me = accounts.get(tokens.get(str(o, "token")));
        if (me == null) return err("invalid_token");
        long now = System.currentTimeMillis();
        me.lastSeen = now;
        switch (endpoint) {
            case "user_validate_token.php":
                return ok("username", me.name);
            case "user_change_password.php": {
                String pw = str(o, "new_password");
                if (pw.length() < 6 || pw.length() > 16) return err("invalid_password");
                me.password = pw;
                return ok();
            }
            case "user_delete.php": {
                if (!me.password.equals(str(o, "password"))) return err("invalid_credentials");
                String u = me.uuid;
                accounts.remove(u);
                tokens.values().removeIf(u::equals);
                friendships.removeIf(k -> k.startsWith(u + "|") || k.endsWith("|" + u));
                requests.removeIf(r -> r.from.equals(u) || r.to.equals(u));
                messages.removeIf(m -> m.from.equals(u) || m.to.equals(u));
                return ok();
            }
            case "friend_add.php": {
                String name = str(o, "username").trim();
                if (name.isEmpty()) return err("invalid_username");
                Account other = byName(name);
                if (other == null) return err("user_not_found");
                if (other == me) return err("cannot_add_self");
                if (friendships.contains(pair(me, other))) return err("already_friends");
                if (requests.stream().anyMatch(r -> pair(r.from, r.to).equals(pair(me, other)))) return err("request_pending");
                requests.add(new Request(nextRequestId++, me.uuid, other.uuid));
                return ok();
            }
            case "friend_requests.php": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Request r : requests) {
                    if (r.to.equals(me.uuid)) list.add(obj("id", r.id, "username", accounts.get(r.from).name));
                }
                return ok("requests", list);
            }
            case "friend_accept.php":
            case "friend_remove.php": {
                int id = num(o, "request_id", -1);
                Request req = requests.stream().filter(r -> r.id == id && r.to.equals(me.uuid)).findFirst().orElse(null);
                if (req == null) return err("request_not_found");
                requests.remove(req);
                if (endpoint.equals("friend_accept.php")) friendships.add(pair(req.from, req.to));
                return ok();
            }
            case "friends_list.php": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Account f : accounts.values()) {
                    if (f == me || !friendships.contains(pair(me, f))) continue;
                    list.add(obj("username", f.name, "online", f.lastSeen != null && now - f.lastSeen <= ONLINE_MS,
                            "lastOnline", f.lastSeen == null ? null : fmt(f.lastSeen)));
                }
                return ok("friends", list);
            }
            case "friend_delete.php": {
                Account other = byName(str(o, "username").trim());
                if (other == null || !friendships.remove(pair(me, other))) return err("not_friends");
                return ok();
            }
            case "message_send.php": {
                String text = str(o, "message");
                if (text.trim().isEmpty()) return err("invalid_message");
                Account other = byName(str(o, "to").trim());
                if (other == null || !friendships.contains(pair(me, other))) return err("not_friends");
                messages.add(new Msg(nextMessageId++, me.uuid, other.uuid, text, now));
                return ok();
            }
            case "messages_get.php": {
                Account other = byName(str(o, "with").trim());
                int after = num(o, "after_id", 0);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Msg m : messages) {
                    if (other == null || m.id <= after || !pair(m.from, m.to).equals(pair(me, other))) continue;
                    if (m.to.equals(me.uuid)) m.read = true;
                    list.add(obj("id", m.id, "from", accounts.get(m.from).name, "to", accounts.get(m.to).name, "text", m.text,
                            "outgoing", m.from.equals(me.uuid), "createdAt", fmt(m.createdAt)));
                }
                return ok("messages", list);
            }
            case "messages_unread.php":
                return ok("count", messages.stream().filter(m -> m.to.equals(me.uuid) && !m.read).count());
            default:
                return null;
        }
    }

    private String newToken(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, a.uuid);
        return t;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) if (a.name.equalsIgnoreCase(name)) return a;
        return null;
    }

    private static String pair(Account a, Account b) { return pair(a.uuid, b.uuid); }

    private static String pair(String a, String b) { return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a; }
}
