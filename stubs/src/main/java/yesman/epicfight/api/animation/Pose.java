// Stand-in for Epic Fight 20.x (not shipped): joint transforms of an armature at one moment.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import yesman.epicfight.api.model.Armature;

public class Pose {
	private final Map<String, JointTransform> jointTransformData = new HashMap<>();

	public static Pose bindPose(Armature armature) {
		Pose pose = new Pose();
		armature.getJoints().forEach(joint -> pose.jointTransformData.put(joint.getName(), JointTransform.empty()));
		return pose;
	}

	public Map<String, JointTransform> getJointTransformData() {
		return jointTransformData;
	}

	public JointTransform get(String joint) {
		return jointTransformData.getOrDefault(joint, JointTransform.empty());
	}
}
