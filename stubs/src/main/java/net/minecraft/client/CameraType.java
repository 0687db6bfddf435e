// Stand-in for Minecraft 1.20.1 (not shipped): the F5 camera modes.
package net.minecraft.client;

public enum CameraType {
	FIRST_PERSON, THIRD_PERSON_BACK;

	public boolean m_90612_() {
		return this == FIRST_PERSON;
	}
}
