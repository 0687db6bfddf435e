// Stand-in for Minecraft 1.20.1 (not shipped): one display transform (rotation in degrees, translation, scale).
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public record ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
	public static final ItemTransform f_111754_ = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));

	public void m_111763_(boolean leftHand, PoseStack pose) {
		if (this == f_111754_) return;
		float flip = leftHand ? -1 : 1;
		pose.m_85837_(flip * translation.x, translation.y, translation.z);
		pose.m_252781_(new Quaternionf().rotationXYZ((float) Math.toRadians(rotation.x),
				(float) Math.toRadians(flip * rotation.y), (float) Math.toRadians(flip * rotation.z)));
		pose.m_85841_(scale.x, scale.y, scale.z);
	}
}
