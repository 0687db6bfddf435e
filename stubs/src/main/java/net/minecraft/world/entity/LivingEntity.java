// Stand-in for Minecraft 1.20.1 (not shipped): a living entity with health, effects, attributes, hands and plain physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
	private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
	private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
	private ItemStack mainHand = ItemStack.f_41583_, offHand = ItemStack.f_41583_;
	private ItemStack lastMain = ItemStack.f_41583_, lastOff = ItemStack.f_41583_;
	private InteractionHand usingHand;
	private float health, lastHurt;
	private boolean dead;
	public float f_20883_, f_20885_;
	public int f_20916_, f_20919_;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		health = m_21233_();
	}

	public AttributeInstance m_21051_(Attribute attribute) {
		return attributes.computeIfAbsent(attribute, AttributeInstance::new);
	}
	public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }

	public float m_21223_() { return health; }
	public void m_21153_(float value) {
		health = Math.max(0F, Math.min(value, m_21233_()));
		// Health above zero also clears the dead flag and the death timer, which the game's
		// setHealth does not do.
		if (health > 0F) { dead = false; f_20919_ = 0; }
	}
	public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
	public boolean m_21224_() { return health <= 0F; }
	@Override public boolean m_6084_() { return super.m_6084_() && health > 0F; }
	@Override public boolean m_6087_() { return !m_213877_(); }
	@Override public Pose m_20089_() { return m_21224_() ? Pose.DYING : Pose.STANDING; }
	@Override public float m_6080_() { return f_20885_; }
	public void m_5616_(float yaw) { f_20885_ = yaw; }

	/** Invulnerability window as in the game: a hit within 10 ticks of the last one only deals what exceeds it. */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// No LivingAttackEvent is posted, unlike Forge's hurt, and shield blocking and knockback
		// are left out.
		if (m_9236_().f_46443_ || m_6673_(source) || m_21224_()) return false;
		if (f_19802_ > 10) {
			if (amount <= lastHurt) return false;
			actuallyHurt(source, amount - lastHurt);
			lastHurt = amount;
		} else {
			lastHurt = amount;
			f_19802_ = 20;
			f_20916_ = 10;
			actuallyHurt(source, amount);
		}
		if (m_21224_()) m_6667_(source);
		return true;
	}

	/**
	 * Armour, enchantment and absorption reductions are skipped, so the amount after
	 * LivingHurtEvent reaches LivingDamageEvent unchanged.
	 */
	protected void actuallyHurt(DamageSource source, float amount) {
		LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
		if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0F) return;
		LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
		if (MinecraftForge.EVENT_BUS.post(damage)) return;
		if (damage.getAmount() != 0F) m_21153_(health - damage.getAmount());
		standin.Record.add("hurt", String.format(java.util.Locale.ROOT, "%s -%.1f (%.1f/%.1f)", this, damage.getAmount(), health, m_21233_()));
	}

	public void m_6667_(DamageSource source) {
		if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
		dead = true;
		// The drops event always carries an empty list, since no loot is made here.
		MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, new ArrayList<>()));
	}

	public void m_5634_(float amount) {
		LivingHealEvent event = new LivingHealEvent(this, amount);
		if (MinecraftForge.EVENT_BUS.post(event)) return;
		if (health <= 0F) return;
		float before = health;
		m_21153_(health + event.getAmount());
		standin.Record.add("heal", String.format(java.util.Locale.ROOT, "%s +%.1f (%.1f/%.1f)", this, health - before, health, m_21233_()));
	}

	/** addAdditionalSaveData: health and the two hands. */
	@Override
	protected void m_7380_(CompoundTag tag) {
		// Effects and attributes are not saved, unlike the game, so they are lost on reload.
		tag.m_128350_("Health", health);
		ListTag hands = new ListTag();
		for (ItemStack stack : new ItemStack[] {mainHand, offHand}) hands.add(stack.m_41739_(new CompoundTag()));
		tag.m_128365_("HandItems", hands);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Set directly, so the value is not clamped to max health as the game's setHealth would
		// clamp it.
		if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
		ListTag hands = tag.m_128437_("HandItems", Tag.TAG_COMPOUND);
		for (int i = 0; i < hands.size(); i++) m_21008_(InteractionHand.values()[i], ItemStack.m_41712_((CompoundTag) hands.get(i)));
	}

	public java.util.Collection<MobEffectInstance> m_21220_() { return effects.values(); }

	public boolean m_7292_(MobEffectInstance effect) {
		MobEffectInstance old = effects.get(effect.m_19544_());
		// A weaker or shorter effect is dropped, unlike the game, which keeps a longer weaker one
		// hidden to resume later; no Forge effect events are posted.
		if (old != null && !(effect.m_19564_() > old.m_19564_()
				|| effect.m_19564_() == old.m_19564_() && effect.m_19557_() > old.m_19557_())) return false;
		if (old != null) old.m_19544_().removeModifier(this);
		effects.put(effect.m_19544_(), effect);
		effect.m_19544_().applyModifier(this, effect.m_19564_());
		return true;
	}

	public ItemStack m_21205_() { return mainHand; }
	public ItemStack m_21206_() { return offHand; }
	public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
	public void m_21008_(InteractionHand hand, ItemStack stack) {
		if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
	}
	public boolean m_6117_() { return usingHand != null; }
	public InteractionHand m_7655_() { return usingHand == null ? InteractionHand.MAIN_HAND : usingHand; }
	public void m_6672_(InteractionHand hand) { usingHand = hand; }
	public void m_5810_() { usingHand = null; }

	public boolean m_142582_(Entity other) {
		if (other.m_9236_() != m_9236_()) return false;
		return m_9236_().m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
	}

	/** Ticks hurt/death time and effects, fires equipment changes, then moves plainly: gravity, the y=64 floor, drag. */
	@Override
	public void m_8119_() {
		super.m_8119_();
		if (f_20916_ > 0) f_20916_--;
		if (m_21224_() && ++f_20919_ >= 20 && !(this instanceof Player)) m_146870_();
		effects.values().removeIf(e -> {
			if (e.tickDown()) return false;
			e.m_19544_().removeModifier(this);
			return true;
		});
		if (!m_9236_().f_46443_) {
			lastMain = equipmentChange(EquipmentSlot.MAINHAND, lastMain, mainHand);
			lastOff = equipmentChange(EquipmentSlot.OFFHAND, lastOff, offHand);
		}
		if (f_19794_) return;
		Vec3 v = m_20184_();
		if (!m_20068_()) v = v.m_82520_(0, -0.08, 0);
		double y = m_20186_() + v.f_82480_;
		boolean ground = y <= 64.0;
		if (ground) { y = 64.0; v = new Vec3(v.f_82479_, 0, v.f_82481_); }
		m_6034_(m_20185_() + v.f_82479_, y, m_20189_() + v.f_82481_);
		m_6853_(ground);
		double drag = ground ? 0.546 : 0.91;
		m_20256_(new Vec3(v.f_82479_ * drag, v.f_82480_ * 0.98, v.f_82481_ * drag));
	}

	private ItemStack equipmentChange(EquipmentSlot slot, ItemStack last, ItemStack now) {
		if (ItemStack.m_150942_(last, now)) return last;
		MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, last, now));
		return now.m_41777_();
	}
}
