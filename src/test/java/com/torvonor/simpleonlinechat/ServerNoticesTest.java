/*
 * Starts the backend announcing a newer version and maintenance, then checks the update notice in
 * the chat output and the maintenance page drawn in place of the account check.
 */
package com.torvonor.simpleonlinechat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.torvonor.simpleonlinechat.Game.mc;
import static org.junit.jupiter.api.Assertions.*;

/** What the backend announces: a newer version of the mod, and maintenance. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerNoticesTest {

    @BeforeAll
    static void start() throws Exception {
        // 135 minutes appear below as "2h 15m".
        Game.start("--latest-version", "9.9.9", "--maintenance", "Database upgrade", "--maintenance-minutes", "135");
    }

    /**
     * Runs first so that its first join is the class's first; the maintenance test joins too and
     * would otherwise see the notice first.
     */
    @Test
    @Order(1)
    void updateNoticeShowsOnTheFirstJoinOfTheProcessOnly() throws Exception {
        String notice = "[Chat] Simple Online Chat v" + ModInfo.VERSION + " - New update available v9.9.9";
        Game.join("Steve");
        Game.until(() -> mc.output.contains(notice));

        Game.join("Steve");
        // Gives a repeated check time to print before asserting that it did not.
        mc.waitMillis(500);
        assertFalse(mc.output.contains(notice));
    }

    @Test
    void maintenanceShowsReasonDurationPlannedEndAndStopsTheAccountCheck() throws Exception {
        Game.join("Steve");
        Game.openChat();
        Game.until("Estimated duration: 2h 15m");
        String frame = Game.frame();
        assertTrue(frame.contains("\"Database upgrade\""));
        assertTrue(frame.matches("(?s).*\"Planned end: \\d\\d\\.\\d\\d\\.\\d{4}\\. \\d\\d:\\d\\d \\(local time\\)\".*"), frame);
        assertTrue(frame.contains("Please try again later."));
        assertFalse(frame.contains("[Register]"));
    }
}
