// Stand-in for Minecraft 1.21.1, not the game's code: the renderer is plain and draws nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    VertexConsumer setUv(float u, float v);
}
