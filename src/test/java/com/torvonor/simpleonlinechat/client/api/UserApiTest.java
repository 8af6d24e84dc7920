/*
 * Points the API at a port with nothing listening, then at a server answering 503 to every
 * request, and expects null from each listed call.
 */
package com.torvonor.simpleonlinechat.client.api;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The API's rule that callers rest on: any failure comes back as null. */
class UserApiTest {

    private static void assertEveryCallIsNull() {
        assertNull(UserApi.checkUser(UUID.randomUUID()));
        assertNull(UserApi.getFriendRequests("token"));
        assertNull(UserApi.getFriendsList("token"));
        assertNull(UserApi.getMessages("token", "Alex", 0));
        assertNull(UserApi.getUnreadCount("token"));
        assertNull(UserApi.checkMaintenance());
        assertNull(UpdateChecker.checkForUpdate());
    }

    @Test
    void everyCallIsNullWhenTheBackendCannotBeReached() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("simpleonlinechat.server", "http://localhost:" + port);
        assertEveryCallIsNull();
    }

    @Test
    void everyCallIsNullWhenTheBackendAnswersOtherThan200() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 503 with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("simpleonlinechat.server", "http://localhost:" + server.getAddress().getPort());
            assertEveryCallIsNull();
        } finally {
            // Stopped in finally so a failed assertion does not leave it running.
            server.stop(0);
        }
    }
}
