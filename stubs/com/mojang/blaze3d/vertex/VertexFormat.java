// Stand-in for Minecraft 1.21.1, not the game's code: the renderer is plain and draws nothing.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }
}
