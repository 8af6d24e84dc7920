/*
 * After the game GUI is drawn, a friend-request icon and a chat icon are painted at the left
 * screen edge, vertically centred, with count badges and hover tooltips. Nothing is drawn unless a
 * player exists and the session is logged in. Counts and the unviewed flag come from
 * FriendRequestCache and ChatCache on every frame. The icon's y position is published in lastIconY
 * so a click check elsewhere can use the same area.
 */
package com.torvonor.simpleonlinechat.client.gui;

import com.torvonor.simpleonlinechat.client.api.ChatCache;
import com.torvonor.simpleonlinechat.client.api.FriendRequestCache;
import com.torvonor.simpleonlinechat.client.session.UserSession;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class FriendRequestHud {

    /**
     * ICON_SIZE is both the hover box side and the step to the chat icon. The drawn shapes are
     * smaller, for example the person icon spans x 4 to 18.
     */
    public static final int ICON_SIZE = 18;
    public static final int ICON_X    = 4; // 4 Pixel vom linken Bildschirmrand

    /** Where the request icon was last drawn, in GUI units, for the click check on the client tick. */
    public static int lastIconX = ICON_X;
    /**
     * This stays 0 until the first frame has been rendered while logged in.
     */
    public static int lastIconY;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Nur anzeigen wenn eingeloggt
        if (!UserSession.getInstance().isLoggedIn()) return;

        int count = FriendRequestCache.getCount();

        GuiGraphics g = event.getGuiGraphics();
        // The height is in GUI units. A height of 240 gives centerY 120 and iconY 111.
        int screenHeight = mc.m_91268_().m_85446_();

        // ---- Büstenbild ----
        int centerY = screenHeight / 2;
        int iconY   = centerY - ICON_SIZE / 2;
        // This is stored before any badge logic, so the click area follows the icon even when
        // there are no requests.
        lastIconY = iconY;

        // Farbe abhängig von unviewed requests
        int color = FriendRequestCache.hasUnviewed()
                ? 0xFFFFFFFF  // weiß = neue nicht angesehene Requests
                : 0xFFCCCCCC; // grau = alles angesehen oder keine Requests

        // Kopf
        g.m_280509_(ICON_X + 1, iconY + 1, ICON_X + 7, iconY + 7, color);
        // Körper
        g.m_280509_(ICON_X, iconY + 7, ICON_X + 8, iconY + 13, color);
        // Plus-Zeichen
        g.m_280509_(ICON_X + 9, iconY,     ICON_X + 11, iconY + 9, color);
        g.m_280509_(ICON_X + 6, iconY + 3, ICON_X + 14, iconY + 5, color);

        // Zahl-Badge wenn count > 0
        if (count > 0) {
            // The badge sits at the icon's top-right and reaches 4 px above it.
            int badgeX = ICON_X + 14;
            int badgeY = iconY - 4;

            // Roter Hintergrund
            g.m_280509_(badgeX, badgeY, badgeX + 14, badgeY + 12, 0xFF9E2E2E);

            // Zahl
            String text = count > 99 ? "99+" : String.valueOf(count);
            // x is badgeX+7, the middle of the 14-wide badge. Counts above 99, such as 150, show
            // as "99+".
            g.m_280137_(mc.f_91062_, text, badgeX + 7, badgeY + 2, 0xFFFFFF);
        }

        // ---- Nachrichten-Icon unter dem Büstenbild ----
        int unreadMessages = ChatCache.getUnreadCount();
        // The chat icon starts 24 px lower, at 18 plus a 6 px gap. With iconY 111 this gives
        // chatIconY 135 and chatIconX 2.
        int chatIconY = iconY + ICON_SIZE + 6;
        int chatIconX = ICON_X - 2;

        int chatColor = unreadMessages > 0
                ? 0xFFFFFFFF  // weiß = neue Nachrichten
                : 0xFFCCCCCC; // grau = keine neuen

        // Oberkante
        g.m_280509_(chatIconX + 2,  chatIconY + 2,  chatIconX + 14, chatIconY + 4,  chatColor);
        // Seiten
        g.m_280509_(chatIconX + 2,  chatIconY + 4,  chatIconX + 4,  chatIconY + 12, chatColor);
        g.m_280509_(chatIconX + 12, chatIconY + 4,  chatIconX + 14, chatIconY + 12, chatColor);
        // Unterkante
        g.m_280509_(chatIconX + 4,  chatIconY + 12, chatIconX + 12, chatIconY + 14, chatColor);
        // Mitte
        g.m_280509_(chatIconX + 6,  chatIconY + 6,  chatIconX + 10, chatIconY + 10, chatColor);

        // Badge für ungelesene Nachrichten
        if (unreadMessages > 0) {
            int badgeX = chatIconX + ICON_SIZE - 4;
            int badgeY = chatIconY - 4;

            g.m_280509_(badgeX, badgeY, badgeX + 14, badgeY + 12, 0xFF2E9E4F);
            String text = unreadMessages > 99 ? "99+" : String.valueOf(unreadMessages);
            g.m_280137_(mc.f_91062_, text, badgeX + 7, badgeY + 2, 0xFFFFFF);
        }

        // Tooltip — liest Mausposition direkt
        double guiScale = mc.m_91268_().m_85449_();
        // Raw mouse coordinates are in window pixels, and dividing by the GUI scale puts them in
        // draw units. At scale 2, a cursor at 20, 230 becomes 10, 115, which is inside the person
        // box x 4 to 22, y 111 to 129.
        int mouseX = (int) (mc.f_91067_.m_91589_() / guiScale);
        int mouseY = (int) (mc.f_91067_.m_91594_() / guiScale);

        // Büstenbild Tooltip
        if (mouseX >= ICON_X && mouseX <= ICON_X + ICON_SIZE &&
                mouseY >= iconY   && mouseY <= iconY + ICON_SIZE) {
            // The tooltip text follows hasUnviewed only, not the request count.
            String tooltip = FriendRequestCache.hasUnviewed()
                    ? "New friend requests"
                    : "No friend requests";
            g.m_280557_(mc.f_91062_, Component.m_237113_(tooltip), mouseX, mouseY);
        }

        // Nachrichten-Icon Tooltip
        else if (mouseX >= chatIconX && mouseX <= chatIconX + ICON_SIZE &&
                mouseY >= chatIconY && mouseY <= chatIconY + ICON_SIZE) {
            // The comparisons are inclusive, so each hover box is 19 px across. The chat box, y
            // 135 to 153, does not overlap the person box.
            String tooltip = unreadMessages > 0
                    ? "New messages"
                    : "No new messages";
            g.m_280557_(mc.f_91062_, Component.m_237113_(tooltip), mouseX, mouseY);
        }
    }
}
