// Stand-in for Minecraft 1.20.1 (not shipped): an attribute with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
	private final String descriptionId;
	private final double defaultValue;

	protected Attribute(String descriptionId, double defaultValue) {
		this.descriptionId = descriptionId;
		this.defaultValue = defaultValue;
	}

	public double m_22082_() { return defaultValue; }
	public double m_6740_(double value) { return value; }
	/** setSyncable: the game sends the value to clients; one process here, so nothing to do. */
	public Attribute m_22084_(boolean syncable) { return this; }

	@Override
	public String toString() { return descriptionId; }
}
