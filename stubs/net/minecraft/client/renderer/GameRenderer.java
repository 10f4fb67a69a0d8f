// Stand-in for Minecraft 1.21.1, not the game's code: the renderer is plain and draws nothing.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance();

    public static ShaderInstance getPositionTexShader() { return POSITION_TEX; }
}
