// Stand-in for Minecraft 1.20.1 (not shipped): a real matrix stack over JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
	private final Deque<Pose> stack = new ArrayDeque<>();

	public PoseStack() {
		stack.add(new Pose(new Matrix4f(), new Matrix3f()));
	}

	public void m_85837_(double x, double y, double z) {
		stack.getLast().pose.translate((float) x, (float) y, (float) z);
	}

	public void m_85841_(float x, float y, float z) {
		Pose p = stack.getLast();
		p.pose.scale(x, y, z);
		// Scales normals by 1/x, 1/y, 1/z as they are, where Minecraft also rescales them by their
		// inverse cube root.
		if (x != y || y != z || x < 0) p.normal.scale(1 / x, 1 / y, 1 / z);
	}

	public void m_252781_(Quaternionf rotation) {
		Pose p = stack.getLast();
		p.pose.rotate(rotation);
		p.normal.rotate(rotation);
	}

	public void m_252931_(Matrix4f matrix) {
		stack.getLast().pose.mul(matrix);
	}

	public void m_85836_() {
		Pose p = stack.getLast();
		stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
	}

	public void m_85849_() {
		stack.removeLast();
	}

	public Pose m_85850_() {
		return stack.getLast();
	}

	public static final class Pose {
		final Matrix4f pose;
		final Matrix3f normal;

		Pose(Matrix4f pose, Matrix3f normal) {
			this.pose = pose;
			this.normal = normal;
		}

		public Matrix4f m_252922_() {
			return pose;
		}

		public Matrix3f m_252943_() {
			return normal;
		}
	}
}
