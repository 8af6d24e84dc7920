/*
 * A confirmation screen asks for the current password and sends an account-deletion request for
 * the logged-in user. Init builds the password box and the Delete and Cancel buttons around the
 * screen centre, and render draws the card, the warning text and the status line. The click
 * handler checks the input and session token, then runs the request on a background executor and
 * hands the result back to the client thread. The handler writes statusMessage and render reads it
 * each frame. Cancel, Escape and a successful deletion all hand control back to the parent screen.
 */
package com.torvonor.simpleonlinechat.client.gui;

import com.torvonor.simpleonlinechat.ModInfo;
import com.torvonor.simpleonlinechat.client.api.UserApi;
import com.torvonor.simpleonlinechat.client.api.UserResponse;
import com.torvonor.simpleonlinechat.client.session.UserSession;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class DeleteAccountScreen extends Screen {

    private static final int SCREEN_WIDTH  = 480;
    private static final int SCREEN_HEIGHT = 280;

    /**
     * Parent receives control on Cancel, on Escape and after a successful deletion.
     */
    private final SimpleChatScreen parent;

    private PasswordEditBox passwordBox;
    private Button          deleteButton;

    /**
     * Render draws the status line only when this is non-empty, so the starting value shows
     * nothing.
     */
    private String statusMessage = "";

    public DeleteAccountScreen(SimpleChatScreen parent) {
        super(Component.m_237113_("Delete account"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Positions are taken from the current centre each time init runs. For example, a GUI
        // width of 640 gives cx 320, so the 220-wide password box spans x 210 to 430.
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        this.passwordBox = new PasswordEditBox(
                cx - 110, cy + 20, 220, 20,
                Component.m_237113_("Current Password"));
        this.passwordBox.m_94199_(16);
        this.passwordBox.m_257771_(Component.m_237113_("Current Password"));
        this.passwordBox.m_94190_(true);
        m_142416_(this.passwordBox);

        // Delete spans cx-125 to cx-5 and Cancel spans cx+5 to cx+125, which leaves a 10 px gap
        // centred on cx.
        this.deleteButton = Button.m_253074_(
                        Component.m_237113_("Delete Account"),
                        button -> onDeleteClicked())
                .m_252987_(cx - 125, cy + 56, 120, 20)
                .m_253136_();
        m_142416_(this.deleteButton);

        m_142416_(Button.m_253074_(
                        Component.m_237113_("Cancel"),
                        button -> parent.reopenProfile())
                .m_252987_(cx + 5, cy + 56, 120, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);

        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        // The card is 480 by 280 and centred, so a 640 by 360 GUI gives a corner at x1 80, y1 40.
        int x1 = cx - SCREEN_WIDTH  / 2;
        int y1 = cy - SCREEN_HEIGHT / 2;

        // Karte
        g.m_280509_(x1, y1, x1 + SCREEN_WIDTH, y1 + SCREEN_HEIGHT, 0xCC000000);

        // Titel
        g.m_280137_(this.f_96547_,
                ModInfo.NAME + " v" + ModInfo.VERSION, cx, y1 + 10, 0xFFFFFF);

        // Trennlinie
        g.m_280509_(x1 + 20, y1 + 25, x1 + SCREEN_WIDTH - 20, y1 + 26, 0xFFFFFFFF);

        g.m_280137_(this.f_96547_, "Delete account",     cx, cy - 80,  0xFFFFFF);

        int bodyColor = 0xAAAAAA;
        // The warning lines sit 12 px apart from cy-50 to cy-14, above the password box at cy+20.
        g.m_280137_(this.f_96547_, "This deletes your account, all messages", cx, cy - 50, bodyColor);
        g.m_280137_(this.f_96547_, "and friendships. It cannot be undone.",   cx, cy - 38, bodyColor);
        g.m_280137_(this.f_96547_, "You can register again right away with the same", cx, cy - 26, bodyColor);
        g.m_280137_(this.f_96547_, "Minecraft account.",                      cx, cy - 14, bodyColor);

        // Statuszeile
        if (statusMessage != null && !statusMessage.isEmpty()) {
            // cy+90 places the status below the buttons, which occupy cy+56 to cy+76.
            g.m_280137_(this.f_96547_, statusMessage, cx, cy + 90, 0xFFFFFF);
        }
    }

    private void onDeleteClicked() {
        String password = this.passwordBox.m_94155_();
        if (password.isEmpty()) {
            statusMessage = "Please enter your password.";
            return;
        }

        // The token is read once here, and the background task uses that value.
        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) {
            statusMessage = "Session expired. Please log in again.";
            return;
        }

        // Disabling blocks a second request while one is in flight. Every outcome turns the button
        // back on.
        this.deleteButton.f_93623_ = false;
        statusMessage = "Deleting account...";

        // The network call runs off the client thread so the screen keeps rendering while it
        // waits.
        Util.m_183991_().execute(() -> {
            UserResponse response = UserApi.deleteAccount(token, password);

            Minecraft mc = Minecraft.m_91087_();
            // The result is queued back onto the client thread because render reads the button and
            // statusMessage there.
            mc.execute(() -> {
                this.deleteButton.f_93623_ = true;

                // A null response is reported as the server being unreachable.
                if (response == null) {
                    statusMessage = "Could not reach the server. Please try again."; // Netzfehler
                    return;
                }
                if (!response.success) {
                    // Only the "invalid_credentials" error code gets its own message. Any other
                    // failure shows the generic text.
                    if ("invalid_credentials".equals(response.error)) {
                        statusMessage = "Wrong password.";                            // Passwort falsch
                    } else {
                        statusMessage = "Failed to delete account. Please try again.";// sonstiger Fehler
                    }
                    return;
                }

                // Erfolg: Account ist weg, zurück zum Parent.
                mc.m_91152_(parent);
                // The parent is notified only after it has become the current screen again.
                parent.onAccountDeleted();
            });
        });
    }

    /** Escape führt zurück ins Profil. */
    @Override
    public void m_7379_() {
        // Escape takes the same path as Cancel, so no request is sent.
        parent.reopenProfile();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
