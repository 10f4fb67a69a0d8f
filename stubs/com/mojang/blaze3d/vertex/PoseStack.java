// Stand-in for Minecraft 1.21.1, not the game's code: one pose, never moved.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose();

    public Pose last() { return pose; }

    public static final class Pose {
        private final Matrix4f matrix = new Matrix4f();

        public Matrix4f pose() { return matrix; }
    }
}
