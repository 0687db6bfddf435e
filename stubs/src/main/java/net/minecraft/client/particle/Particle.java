// Stand-in for Minecraft 1.20.1 (not shipped): a client particle with position, motion, age, lifetime,
// colour and alpha; tick moves it (no block collision) and removes it when its lifetime is over.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class Particle {
	protected double f_107209_, f_107210_, f_107211_;
	protected double f_107212_, f_107213_, f_107214_;
	protected double f_107215_, f_107216_, f_107217_;
	protected boolean f_107220_;
	protected int f_107224_;
	/**
	 * A fixed 20 ticks; vanilla's constructor picks a random lifetime.
	 */
	protected int f_107225_ = 20;
	protected float f_107226_;
	protected float f_172258_ = 0.98F;
	protected float f_107227_ = 1.0F, f_107228_ = 1.0F, f_107229_ = 1.0F, f_107230_ = 1.0F;
	protected float f_107221_ = 0.2F, f_107222_ = 0.2F;

	protected Particle(ClientLevel level, double x, double y, double z) {
		m_107264_(x, y, z);
		f_107209_ = x;
		f_107210_ = y;
		f_107211_ = z;
	}

	public void m_5989_() {
		f_107209_ = f_107212_;
		f_107210_ = f_107213_;
		f_107211_ = f_107214_;
		if (f_107224_++ >= f_107225_) {
			m_107274_();
			return;
		}
		f_107216_ -= 0.04D * f_107226_;
		m_6257_(f_107215_, f_107216_, f_107217_);
		// No ground slowdown here; vanilla also scales horizontal motion by 0.7 when on ground.
		f_107215_ *= f_172258_;
		f_107216_ *= f_172258_;
		f_107217_ *= f_172258_;
	}

	public abstract void m_5744_(VertexConsumer consumer, Camera camera, float partialTick);

	public abstract ParticleRenderType m_7556_();

	public void m_6257_(double dx, double dy, double dz) {
		m_107264_(f_107212_ + dx, f_107213_ + dy, f_107214_ + dz);
	}

	public void m_107264_(double x, double y, double z) {
		f_107212_ = x;
		f_107213_ = y;
		f_107214_ = z;
	}

	public void m_107257_(int lifetime) {
		f_107225_ = lifetime;
	}

	public void m_107253_(float r, float g, float b) {
		f_107227_ = r;
		f_107228_ = g;
		f_107229_ = b;
	}

	public void m_107274_() {
		f_107220_ = true;
	}

	public boolean m_107276_() {
		return !f_107220_;
	}

	public AABB m_107277_() {
		double w = f_107221_ / 2.0D;
		return new AABB(f_107212_ - w, f_107213_, f_107214_ - w, f_107212_ + w, f_107213_ + f_107222_, f_107214_ + w);
	}

	public boolean shouldCull() {
		return true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " at " + Entity.at(f_107212_, f_107213_, f_107214_);
	}
}
