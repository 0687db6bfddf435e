// Stand-in for Minecraft 1.20.1 (not shipped): live particles per render type (plain field f_107289_), providers
// per particle type; adding records "particle: ..."; m_107388_ ticks and drops dead particles.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import standin.Record;

public class ParticleEngine implements com.bk.spellcraft.mixin.ParticleQueues {
	public final Map<ParticleRenderType, Queue<Particle>> f_107289_ = new IdentityHashMap<>();
	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
	protected ClientLevel f_107287_;

	public ParticleEngine(ClientLevel level, TextureManager textures) {
		this.f_107287_ = level;
	}

	/** What the mod's accessor mixin ParticleQueues adds (mixins don't apply here). */
	@Override
	public Map<ParticleRenderType, Queue<Particle>> spellcraft$queues() {
		return f_107289_;
	}

	public void m_107342_(ClientLevel level) {
		f_107287_ = level;
		f_107289_.clear();
	}

	public <T extends ParticleOptions> void m_107381_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		providers.put(type, registration.m_107419_(new SpriteSet() {}));
	}

	/** Makes a particle from its registered provider and adds it; null (nothing added) without a provider. */
	@SuppressWarnings("unchecked")
	public Particle m_107370_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
		ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.m_6012_());
		Particle particle = provider == null ? null : provider.m_6966_(options, f_107287_, x, y, z, dx, dy, dz);
		if (particle != null) m_107344_(particle);
		return particle;
	}

	public void m_107344_(Particle particle) {
		Record.add("particle", particle.toString());
		// Added at once here, so the particle is ticked on the next m_107388_; Minecraft's add
		// only queues new particles and moves them in during its tick, with each render type's
		// queue capped in size.
		f_107289_.computeIfAbsent(particle.m_7556_(), t -> new ArrayDeque<>()).add(particle);
	}

	public void m_107388_() {
		for (Queue<Particle> queue : f_107289_.values()) {
			for (Particle p : queue.toArray(new Particle[0])) if (p.m_107276_()) p.m_5989_();
			queue.removeIf(p -> !p.m_107276_());
		}
	}

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> m_107419_(SpriteSet sprites);
	}
}
