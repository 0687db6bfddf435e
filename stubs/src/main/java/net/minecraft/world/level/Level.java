// Stand-in for Minecraft 1.20.1 (not shipped): a flat world (solid below y=64) that keeps its entities and game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements BlockGetter {
	public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
	private static final BlockState SOLID = new BlockState(true), AIR = new BlockState(false);

	public final boolean f_46443_;
	/**
	 * The fixed seed 0 makes every run draw the same numbers, whereas Minecraft seeds a level's
	 * random source unpredictably.
	 */
	public final RandomSource f_46441_ = RandomSource.m_216335_(0L);
	protected final List<Entity> entities = new ArrayList<>();
	protected long gameTime;
	private final DamageSources damageSources = new DamageSources();

	protected Level(boolean clientSide) { this.f_46443_ = clientSide; }

	public boolean m_5776_() { return f_46443_; }
	public long m_46467_() { return gameTime; }
	/**
	 * Always the overworld, whatever level this is.
	 */
	public ResourceKey<Level> m_46472_() { return f_46428_; }
	public DamageSources m_269111_() { return damageSources; }

	@Override
	public BlockState m_8055_(BlockPos pos) { return pos.m_123342_() < FLOOR ? SOLID : AIR; }

	/** Every entity the lookups see; a client level adds the server's entities here. */
	public Iterable<Entity> allEntities() { return entities; }

	public Entity m_6815_(int id) {
		for (Entity e : allEntities()) if (e.m_19879_() == id) return e;
		return null;
	}

	public List<? extends Player> m_6907_() { return m_6443_(Player.class, null, p -> true); }

	public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
		List<Entity> out = m_6443_(Entity.class, box, filter);
		out.remove(except);
		return out;
	}

	public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

	/** box null means anywhere. */
	public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> out = new ArrayList<>();
		for (Entity e : allEntities()) {
			if (e.m_213877_() || !type.isInstance(e) || box != null && !intersects(box, e.m_20191_())) continue;
			T t = type.cast(e);
			if (filter.test(t)) out.add(t);
		}
		return out;
	}

	private static boolean intersects(AABB a, AABB b) {
		return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
				&& a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
	}

	/**
	 * Adds on either side and never refuses a duplicate, whereas in Minecraft only a server level
	 * adds fresh entities and refuses one already present.
	 */
	public boolean m_7967_(Entity entity) {
		if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
		entities.add(entity);
		standin.Record.add("spawn", entity.m_6095_().id() + " #" + entity.m_19879_() + " at "
				+ Entity.at(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
		return true;
	}

	public void removeEntity(Entity entity) { entities.remove(entity); }

	/** A server broadcasts the sound; a client plays it only for its own player. */
	public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		if (!f_46443_ || player != null) standin.Record.add("sound", sound.m_11660_() + " at " + Entity.at(x, y, z));
	}

	/** Only a client shows particles (ClientLevel). */
	public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
}
