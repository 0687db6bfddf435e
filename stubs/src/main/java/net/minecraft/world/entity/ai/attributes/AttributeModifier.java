// Stand-in for Minecraft 1.20.1 (not shipped): a named modifier of an attribute value.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/**
 * Modifiers compare by identity here, unlike Minecraft, where two modifiers with the same id are
 * equal.
 */
public class AttributeModifier {
	private final UUID id;
	private final String name;
	private final double amount;
	private final Operation operation;

	public AttributeModifier(UUID id, String name, double amount, Operation operation) {
		this.id = id;
		this.name = name;
		this.amount = amount;
		this.operation = operation;
	}

	public UUID m_22209_() { return id; }
	public double m_22218_() { return amount; }
	public Operation m_22217_() { return operation; }

	@Override
	public String toString() { return name + " " + operation + " " + amount; }

	public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }
}
