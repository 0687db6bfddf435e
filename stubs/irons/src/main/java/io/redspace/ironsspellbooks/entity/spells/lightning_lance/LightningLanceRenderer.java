// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): draws the lightning lance model (recorded, not drawn).
package io.redspace.ironsspellbooks.entity.spells.lightning_lance;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Vector3f;

public final class LightningLanceRenderer {
	private LightningLanceRenderer() {}

	public static void renderModel(PoseStack pose, MultiBufferSource buffers, int animOffset) {
		Vector3f at = pose.m_85850_().m_252922_().getTranslation(new Vector3f());
		standin.Record.add("draw", String.format("irons_spellbooks:lightning_lance model at %.2f,%.2f,%.2f from the camera", at.x, at.y, at.z));
	}
}
