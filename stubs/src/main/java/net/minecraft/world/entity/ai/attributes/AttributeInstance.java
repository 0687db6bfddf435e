// Stand-in for Minecraft 1.20.1 (not shipped): an attribute's base value and modifiers, with the game's value formula.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Recomputes the value on every call and tells no one of changes, unlike Minecraft, which caches
 * it and calls back an owner passed to its constructor.
 */
public class AttributeInstance {
	private final Attribute attribute;
	private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
	private double base;

	public AttributeInstance(Attribute attribute) {
		this.attribute = attribute;
		this.base = attribute.m_22082_();
	}

	public void m_22100_(double value) { base = value; }
	public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

	public void m_22118_(AttributeModifier modifier) {
		if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null)
			throw new IllegalArgumentException("Modifier is already applied on this attribute!");
	}
	public void m_22120_(UUID id) { modifiers.remove(id); }

	/** base + additions, then + value x each MULTIPLY_BASE, then x (1 + each MULTIPLY_TOTAL); clamped by the attribute. */
	public double m_22135_() {
		double v = base;
		for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
		double r = v;
		for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) r += v * m.m_22218_();
		for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) r *= 1.0 + m.m_22218_();
		return attribute.m_6740_(r);
	}
}
