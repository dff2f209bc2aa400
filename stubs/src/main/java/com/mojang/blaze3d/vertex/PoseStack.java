// Stand-in for Blaze3D's pose stack: a stack of translate-and-scale poses (nothing is drawn with them).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** Each pose is {x, y, z, scaleX, scaleY, scaleZ}: a point p maps to offset + scale * p. */
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new float[] {0, 0, 0, 1, 1, 1});
    }

    public void pushPose() { poses.push(poses.peek().clone()); }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    /** True when only the first pose is left (every push was popped). */
    public boolean clear() { return poses.size() == 1; }

    public void translate(float x, float y, float z) {
        float[] p = poses.peek();
        p[0] += p[3] * x;
        p[1] += p[4] * y;
        p[2] += p[5] * z;
    }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }

    public void scale(float x, float y, float z) {
        float[] p = poses.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }
}
