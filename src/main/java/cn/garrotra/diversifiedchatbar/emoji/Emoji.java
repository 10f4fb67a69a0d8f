package cn.garrotra.diversifiedchatbar.emoji;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.List;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * One emoji of the pack, drawn from its own texture. An animated one also holds its frames, and its
 * texture shows the frame that {@link EmojiManager#updateAnimatedTexture} last put there.
 */
public class Emoji {
    private final String shortcode;
    private final ResourceLocation textureLocation;
    /**
     * Package-private so that only EmojiManager swaps frames into the texture.
     */
    final DynamicTexture texture;
    /** The frames of an animated emoji; empty for a still one. */
    final List<NativeImage> frames;
    /** For each frame, the time in the loop, in ms, at which it ends; the last is the loop's length. */
    final int[] frameEnds;
    /**
     * The frame now in the texture. It starts at 0 because add copies the first frame in.
     */
    int shownFrame = 0;

    Emoji(String shortcode, ResourceLocation textureLocation, DynamicTexture texture,
          List<NativeImage> frames, int[] frameEnds) {
        this.shortcode = shortcode;
        this.textureLocation = textureLocation;
        this.texture = texture;
        this.frames = frames;
        this.frameEnds = frameEnds;
    }

    public String shortcode() { return shortcode; }
    /**
     * Width and height come from the texture, so for a GIF they are its logical screen size; every
     * frame has that size.
     */
    public int width() { return texture.getPixels().getWidth(); }
    public int height() { return texture.getPixels().getHeight(); }
    public ResourceLocation textureLocation() { return textureLocation; }
}
