// Stand-in for the game's mouse handler (Minecraft 1.20.1, SRG names): position in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double x;
    private double y;
    private boolean leftPressed;

    public double m_91589_() { return x; }
    public double m_91594_() { return y; }
    public boolean m_91560_() { return leftPressed; }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setLeftPressed(boolean pressed) { leftPressed = pressed; }
}
