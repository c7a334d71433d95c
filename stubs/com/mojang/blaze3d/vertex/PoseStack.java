// Stand-in for Mojang's PoseStack (SRG names): a stack of pose and normal matrices (JOML).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85836_() {
        Pose top = stack.peek();
        stack.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void m_85849_() { stack.pop(); }
    public Pose m_85850_() { return stack.peek(); }

    public void m_85837_(double x, double y, double z) {
        stack.peek().pose.translate((float) x, (float) y, (float) z);
    }

    /**
     * The pose matrix scales fully, but the normal matrix takes only the signs of the factors.
     * Minecraft instead scales the normal by the inverse factors when they differ.
     */
    public void m_85841_(float x, float y, float z) {
        stack.peek().pose.scale(x, y, z);
        stack.peek().normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
    }

    public void m_252781_(Quaternionf q) {
        stack.peek().pose.rotate(q);
        stack.peek().normal.rotate(q);
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }
}
