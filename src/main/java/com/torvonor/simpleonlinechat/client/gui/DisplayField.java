package com.torvonor.simpleonlinechat.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * A display-only field that rejects all input and never gains focus.
 */
public class DisplayField extends EditBox {

    public DisplayField(int x, int y, int width, int height, Component message) {
        super(Minecraft.m_91087_().f_91062_, x, y, width, height, message);
        this.m_94186_(false);
        this.m_94190_(true);
        // This call dispatches to the empty override below, so it has no effect.
        this.m_93692_(false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return false; // swallow all clicks, never gain focus
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false; // swallow all key presses
    }

    /**
     * Left empty so that no caller, including the constructor, can change this state.
     */
    @Override
    public void m_93692_(boolean focused) {
        // do nothing — cannot gain focus
    }

    @Override
    public boolean m_93696_() {
        return false;
    }
}
