// Stand-in for Minecraft 1.20.1 (not shipped): the options the mod reads (attack/use keys, hidden GUI, camera type, particle amount)
// and the camera key (F5) the host handles.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
	public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
	public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
	public final KeyMapping f_92103_ = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM, 294, "key.categories.misc");
	public boolean f_92062_;
	private CameraType cameraType = CameraType.FIRST_PERSON;
	private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

	public CameraType m_92176_() {
		return cameraType;
	}

	public void m_92157_(CameraType type) {
		cameraType = type;
	}

	public OptionInstance<ParticleStatus> m_231929_() {
		return particles;
	}
}
