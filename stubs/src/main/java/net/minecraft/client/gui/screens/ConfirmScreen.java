// Stand-in for the game's yes/no screen (Minecraft 1.20.1, SRG names): Yes and No call back with
// true and false, as Escape does with false.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Yes"), button -> callback.accept(true))
                .m_252987_(f_96543_ / 2 - 105, f_96544_ / 6 + 96, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("No"), button -> callback.accept(false))
                .m_252987_(f_96543_ / 2 + 5, f_96544_ / 6 + 96, 100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, 70, 0xFFFFFF);
        // The message is drawn on a single line here, while the game's ConfirmScreen wraps it over
        // several lines.
        graphics.m_280137_(f_96547_, message.getString(), f_96543_ / 2, 90, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() { callback.accept(false); }
}
