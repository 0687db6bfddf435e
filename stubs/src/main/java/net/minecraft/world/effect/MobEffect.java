// Stand-in for Minecraft 1.20.1 (not shipped): a status effect, optionally scaling one attribute per level.
package net.minecraft.world.effect;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
	private Attribute attribute;
	private UUID modifierId;
	private double amountPerLevel;
	private AttributeModifier.Operation operation;

	/**
	 * Category and color are dropped here; the game's effect keeps both.
	 */
	protected MobEffect(MobEffectCategory category, int color) {}

	/**
	 * Holds a single attribute, so a second call replaces the first, whereas the game's effect
	 * keeps one modifier per attribute.
	 */
	public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
		this.attribute = attribute;
		this.modifierId = UUID.fromString(uuid);
		this.amountPerLevel = amount;
		this.operation = operation;
		return this;
	}

	/** Puts this effect's modifier, amount x (amplifier + 1), on the entity (stand-in helper). */
	public void applyModifier(LivingEntity entity, int amplifier) {
		if (attribute == null) return;
		AttributeInstance instance = entity.m_21051_(attribute);
		instance.m_22120_(modifierId);
		instance.m_22118_(new AttributeModifier(modifierId, "effect", amountPerLevel * (amplifier + 1), operation));
	}

	public void removeModifier(LivingEntity entity) {
		if (attribute != null) entity.m_21051_(attribute).m_22120_(modifierId);
	}

	@Override
	public String toString() { return String.valueOf(BuiltInRegistries.f_256974_.m_7981_(this)); }
}
