// Stand-in for Minecraft 1.20.1 (not shipped): an entity with id, UUID, position, rotation, motion and removal.
package net.minecraft.world.entity;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Entity {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private final EntityType<?> type;
	private Level level;
	private int id = NEXT_ID.getAndIncrement();
	private UUID uuid = UUID.randomUUID();
	private Vec3 position = Vec3.f_82478_;
	private Vec3 deltaMovement = Vec3.f_82478_;
	private float yRot, xRot;
	private boolean onGround, removed, sprinting;
	private CompoundTag persistentData;
	private final Map<ResourceLocation, ICapabilityProvider> capabilities;
	private boolean capabilitiesValid = true;
	protected final SynchedEntityData f_19804_;
	public boolean f_19794_;
	public boolean f_19864_;
	public int f_19797_;
	public int f_19802_;
	public double f_19854_, f_19855_, f_19856_;
	public float f_19859_, f_19860_;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.f_19804_ = new SynchedEntityData(this);
		this.m_8097_();
		// As Forge does, capabilities are gathered once, while the entity is constructed.
		AttachCapabilitiesEvent<Entity> attach = new AttachCapabilitiesEvent<>(Entity.class, this);
		MinecraftForge.EVENT_BUS.post(attach);
		this.capabilities = attach.getCapabilities();
	}

	protected void m_8097_() {}
	protected void m_7378_(CompoundTag tag) {}
	protected void m_7380_(CompoundTag tag) {}

	public void m_8119_() {
		f_19854_ = m_20185_(); f_19855_ = m_20186_(); f_19856_ = m_20189_();
		f_19859_ = yRot; f_19860_ = xRot;
		f_19797_++;
		if (f_19802_ > 0) f_19802_--;
	}

	public EntityType<?> m_6095_() { return type; }
	public Level m_9236_() { return level; }
	public int m_19879_() { return id; }
	public void m_20234_(int id) { this.id = id; }
	public UUID m_20148_() { return uuid; }
	public void m_20084_(UUID uuid) { this.uuid = uuid; }
	/**
	 * A literal of the registry id, unlike the game, which gives a custom name or the translated
	 * type name.
	 */
	public Component m_7755_() { return Component.m_237113_(type.id()); }

	public Vec3 m_20182_() { return position; }
	public double m_20185_() { return position.f_82479_; }
	public double m_20186_() { return position.f_82480_; }
	public double m_20189_() { return position.f_82481_; }
	public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }
	public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
	public Vec3 m_20318_(float partial) {
		return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partial, f_19855_ + (m_20186_() - f_19855_) * partial,
				f_19856_ + (m_20189_() - f_19856_) * partial);
	}
	public Vec3 m_20184_() { return deltaMovement; }
	public void m_20256_(Vec3 motion) { deltaMovement = motion; }
	public boolean m_20096_() { return onGround; }
	public void m_6853_(boolean onGround) { this.onGround = onGround; }
	/**
	 * Always false here; the game reads a no-gravity flag from synced data.
	 */
	public boolean m_20068_() { return false; }

	public float m_146908_() { return yRot; }
	public float m_146909_() { return xRot; }
	public void m_146922_(float yaw) { yRot = yaw; }
	public void m_146926_(float pitch) { xRot = pitch; }
	public float m_6080_() { return 0F; }
	public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }

	public float m_20205_() { return type.m_20678_(); }
	public float m_20206_() { return type.m_20679_(); }
	/**
	 * Every entity here uses 0.85 of its height. That is the game's default, but the game gives a
	 * standing player 1.62, so a player's eyes sit at 1.53 here.
	 */
	public float m_20192_() { return m_20206_() * 0.85F; }
	public Vec3 m_146892_() { return position.m_82520_(0, m_20192_(), 0); }
	public AABB m_20191_() {
		double r = m_20205_() / 2.0;
		return new AABB(m_20185_() - r, m_20186_(), m_20189_() - r, m_20185_() + r, m_20186_() + m_20206_(), m_20189_() + r);
	}
	public double m_20238_(Vec3 p) { return position.m_82557_(p); }
	public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }

	public boolean m_6084_() { return !removed; }
	public boolean m_213877_() { return removed; }
	public boolean m_6087_() { return false; }
	public boolean m_5833_() { return false; }
	/**
	 * Invisibility, team alliance and pose are fixed here, where the game reads shared flags,
	 * teams and the synced pose.
	 */
	public boolean m_20145_() { return false; }
	public boolean m_7307_(Entity other) { return false; }
	public boolean m_20142_() { return sprinting; }
	public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
	public Pose m_20089_() { return Pose.STANDING; }

	public DamageSources m_269291_() { return level.m_269111_(); }
	/**
	 * Only removal counts here; the game also honours the invulnerable flag, and fire immunity
	 * against fire damage.
	 */
	public boolean m_6673_(DamageSource source) { return removed; }
	public boolean m_6469_(DamageSource source, float amount) { return false; }

	public void m_146870_() {
		if (removed) return;
		removed = true;
		invalidateCaps();
		level.removeEntity(this);
		MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
		standin.Record.add("remove", type.id() + " #" + id);
	}
	public void m_142036_() {}
	public boolean m_6783_(double distanceSqr) { return true; }
	public Packet<ClientGamePacketListener> m_5654_() { return null; }
	public void m_213846_(Component message) {}

	/** The first attached provider that serves cap; empty once the entity is removed (until reviveCaps). */
	public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
		if (capabilitiesValid)
			for (ICapabilityProvider provider : capabilities.values()) {
				LazyOptional<T> found = provider.getCapability(cap, side);
				if (found.isPresent()) return found;
			}
		return LazyOptional.empty();
	}

	public void invalidateCaps() { capabilitiesValid = false; }

	public void reviveCaps() { capabilitiesValid = true; }

	public CompoundTag getPersistentData() {
		if (persistentData == null) persistentData = new CompoundTag();
		return persistentData;
	}

	/** saveWithoutId: position and rotation, the entity's own data, then Forge's part (persistent data, serializable capabilities). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public CompoundTag m_20240_(CompoundTag tag) {
		// Motion, UUID, air, fire and on-ground are not written, unlike the game, so they do not
		// survive a save and load.
		ListTag pos = new ListTag(), rotation = new ListTag();
		for (double d : new double[] {m_20185_(), m_20186_(), m_20189_()}) pos.add(DoubleTag.m_128500_(d));
		rotation.add(FloatTag.m_128566_(yRot));
		rotation.add(FloatTag.m_128566_(xRot));
		tag.m_128365_("Pos", pos);
		tag.m_128365_("Rotation", rotation);
		m_7380_(tag);
		// Always written, creating empty data if there is none, whereas Forge writes ForgeData
		// only once the entity has some.
		tag.m_128365_("ForgeData", getPersistentData().m_6426_());
		CompoundTag caps = new CompoundTag();
		capabilities.forEach((id, p) -> { if (p instanceof net.minecraftforge.common.util.INBTSerializable s) caps.m_128365_(id.toString(), s.serializeNBT()); });
		tag.m_128365_("ForgeCaps", caps);
		return tag;
	}

	/** load (see m_20240_). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void m_20258_(CompoundTag tag) {
		ListTag pos = tag.m_128437_("Pos", 6), rotation = tag.m_128437_("Rotation", 5);
		if (pos.size() == 3) m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
		if (rotation.size() == 2) { yRot = rotation.m_128775_(0); xRot = rotation.m_128775_(1); }
		m_7378_(tag);
		persistentData = tag.m_128469_("ForgeData").m_6426_();
		CompoundTag caps = tag.m_128469_("ForgeCaps");
		capabilities.forEach((id, p) -> { if (p instanceof net.minecraftforge.common.util.INBTSerializable s && caps.m_128441_(id.toString())) s.deserializeNBT(caps.m_128423_(id.toString())); });
	}

	/** "x,y,z" with one decimal, for recorded lines. */
	public static String at(double x, double y, double z) {
		return String.format(Locale.ROOT, "%.1f,%.1f,%.1f", x, y, z);
	}

	@Override
	public String toString() {
		return type.id() + "#" + id + " at " + at(m_20185_(), m_20186_(), m_20189_());
	}
}
