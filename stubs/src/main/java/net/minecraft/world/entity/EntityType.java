// Stand-in for Minecraft 1.20.1 (not shipped): an entity type with a size.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
	public static final EntityType<Player> f_20532_ = vanilla("player", 0.6F, 1.8F);
	public static final EntityType<Zombie> f_20501_ = vanilla("zombie", 0.6F, 1.95F);
	public static final EntityType<ItemEntity> f_20461_ = vanilla("item", 0.25F, 0.25F);

	private final float width, height;

	private EntityType(float width, float height) {
		this.width = width;
		this.height = height;
	}

	private static <T extends Entity> EntityType<T> vanilla(String id, float width, float height) {
		return BuiltInRegistries.f_256780_.register(new ResourceLocation(id), new EntityType<>(width, height));
	}

	public float m_20678_() { return width; }
	public float m_20679_() { return height; }

	/** The registry id, for recorded lines. */
	public String id() { return String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this)); }

	@Override
	public String toString() { return id(); }

	/** The factory is taken and not kept: entities here are made by their constructors. */
	public static class Builder<T extends Entity> {
		private float width = 0.6F, height = 1.8F;

		private Builder() {}

		/**
		 * The MobCategory is dropped as well; the game's builder keeps it along with the factory.
		 */
		public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(); }
		public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
		public EntityType<T> m_20712_(String id) { return new EntityType<>(width, height); }
	}

	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		T m_20721_(EntityType<T> type, Level level);
	}
}
