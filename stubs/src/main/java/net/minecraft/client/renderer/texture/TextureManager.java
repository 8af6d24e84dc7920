// Stand-in for the game's texture manager (Minecraft 1.20.1, SRG names): registers and releases
// dynamic textures under "dynamic/<name>_<n>" locations.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = counters.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("dynamic/" + name + "_" + n);
        textures.put(location, texture);
        return location;
    }

    public void m_118513_(ResourceLocation location) {
        textures.remove(location);
    }

    /** The registered textures, for the host to inspect. */
    public Map<ResourceLocation, DynamicTexture> textures() { return textures; }
}
