// Stand-in for the game's dynamic texture (Minecraft 1.20.1): holds the image it was made from.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    private final NativeImage image;

    public DynamicTexture(NativeImage image) { this.image = image; }
}
