// Stand-in for Epic Fight 20.x (not shipped): a joint hierarchy, found by name.
package yesman.epicfight.api.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Armature {
	private final String name;
	private final Map<String, Joint> joints = new LinkedHashMap<>();

	public Armature(String name, Joint... joints) {
		this.name = name;
		for (Joint joint : joints) this.joints.put(joint.getName(), joint);
	}

	public Joint searchJointByName(String name) {
		return joints.get(name);
	}

	public Collection<Joint> getJoints() {
		return joints.values();
	}

	/** Model-space transform of the joint: bind offsets and pose transforms from the root down to it. */
	public OpenMatrix4f getBindedTransformFor(Pose pose, Joint joint) {
		List<Joint> chain = new ArrayList<>();
		for (Joint j = joint; j != null; j = j.getParent()) chain.add(0, j);
		OpenMatrix4f result = new OpenMatrix4f();
		for (Joint j : chain) result.mulBack(j.getLocalTransform()).mulBack(pose.get(j.getName()).toMatrix());
		return result;
	}

	public String toString() {
		return name;
	}
}
