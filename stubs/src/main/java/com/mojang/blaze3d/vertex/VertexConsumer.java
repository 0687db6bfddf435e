// Stand-in for Minecraft 1.20.1 + Forge (not shipped): the vertex chain; transforms are real, output is counted.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
	VertexConsumer m_5483_(double x, double y, double z);

	VertexConsumer m_85950_(float r, float g, float b, float a);

	VertexConsumer m_7421_(float u, float v);

	VertexConsumer m_86008_(int overlay);

	VertexConsumer m_85969_(int light);

	VertexConsumer m_5601_(float x, float y, float z);

	void m_5752_();

	default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
		Vector4f v = pose.transform(new Vector4f(x, y, z, 1));
		return m_5483_(v.x, v.y, v.z);
	}

	default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
		Vector3f n = normal.transform(new Vector3f(x, y, z));
		return m_5601_(n.x, n.y, n.z);
	}

	default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a, int light,
			int overlay, boolean readExistingColor) {
		float[] p = quad.positions();
		for (int i = 0; i < 4; i++) {
			// Uses UV 0,0 and normal 0,1,0 for every vertex, where Minecraft takes both from the
			// quad's data.
			m_252986_(pose.m_252922_(), p[i * 3], p[i * 3 + 1], p[i * 3 + 2]).m_85950_(r, g, b, a).m_7421_(0, 0)
					.m_86008_(overlay).m_85969_(light).m_252939_(pose.m_252943_(), 0, 1, 0).m_5752_();
		}
	}
}
