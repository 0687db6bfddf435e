// Stand-in for Minecraft 1.20.1 (not shipped): the F5 camera modes, in the order F5 cycles them.
package net.minecraft.client;

public enum CameraType {
	FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;

	public boolean m_90612_() {
		return this == FIRST_PERSON;
	}

	/** Whether the camera faces the player (from the front). */
	public boolean m_90613_() {
		return this == THIRD_PERSON_FRONT;
	}

	/** The next mode. */
	public CameraType m_90614_() {
		return values()[(ordinal() + 1) % values().length];
	}
}
