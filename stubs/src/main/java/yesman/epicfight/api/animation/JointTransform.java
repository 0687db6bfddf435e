// Stand-in for Epic Fight 20.x (not shipped): a joint's animated offset in a pose (placeholder clips give none).
package yesman.epicfight.api.animation;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;

public record JointTransform(Vec3f translation) {
	public static JointTransform empty() {
		return new JointTransform(new Vec3f(0.0F, 0.0F, 0.0F));
	}

	public OpenMatrix4f toMatrix() {
		return OpenMatrix4f.createTranslation(translation.x, translation.y, translation.z);
	}
}
