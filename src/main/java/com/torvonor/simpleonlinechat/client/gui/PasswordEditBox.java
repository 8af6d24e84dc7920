package com.torvonor.simpleonlinechat.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class PasswordEditBox extends EditBox {

    public PasswordEditBox(int x, int y, int width, int height, Component message) {
        super(Minecraft.m_91087_().f_91062_, x, y, width, height, message);

        // Display all characters masked except the last one
        m_94149_((text, start) -> {
            // Null or empty text renders as nothing.
            if (text == null || text.isEmpty()) {
                return Component.m_237113_("").m_7532_();
            }
            StringBuilder masked = new StringBuilder(text.length());
            // The box draws its text in pieces split at the cursor, each with the index it starts
            // at. Masks every character except the last of the whole value, e.g. "secret" shows as
            // "*****t". Only the shown text changes; the stored value stays as typed.
            boolean endsValue = start + text.length() == m_94155_().length();
            for (int i = 0; i < text.length() - 1; i++) {
                masked.append('*');
            }
            masked.append(endsValue ? text.charAt(text.length() - 1) : '*');
            return Component.m_237113_(masked.toString()).m_7532_();
        });
    }
}
