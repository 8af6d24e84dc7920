// Stand-in for the game's native image (Minecraft 1.20.1, SRG names): reads a PNG with javax.imageio,
// so a bad image fails as in the game.
package com.mojang.blaze3d.platform;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public class NativeImage {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) { this.image = image; }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Bad image: not a PNG");
        return new NativeImage(image);
    }
}
