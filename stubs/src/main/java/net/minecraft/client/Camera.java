// Stand-in for Minecraft 1.20.1 (not shipped): the render camera, placed at an entity's eye (or 4 blocks behind it, or
// in front of it facing back).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
	private Entity entity;
	private Vec3 position = Vec3.f_82478_;
	private boolean mirrored;

	/** Stand-in for setup(): the host places the camera each frame. */
	public void setup(Entity entity, boolean detached, boolean mirrored) {
		this.entity = entity;
		this.mirrored = mirrored;
		Vec3 eye = entity.m_146892_();
		// A detached view always sits a fixed 4 blocks along the look vector; vanilla shortens
		// that distance when blocks are in the way.
		position = detached ? eye.m_82546_(entity.m_20154_().m_82490_(mirrored ? -4.0D : 4.0D)) : eye;
	}

	public Vec3 m_90583_() {
		return position;
	}

	public Entity m_90592_() {
		return entity;
	}

	/** The view rotation from the entity's yaw and pitch, as vanilla builds it. */
	public Quaternionf m_253121_() {
		float yaw = entity.m_146908_() + (mirrored ? 180F : 0F), pitch = mirrored ? -entity.m_146909_() : entity.m_146909_();
		return new Quaternionf().rotationYXZ(-yaw * 0.017453292F, pitch * 0.017453292F, 0.0F);
	}
}
