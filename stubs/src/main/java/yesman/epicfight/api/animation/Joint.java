// Stand-in for Epic Fight 20.x (not shipped): a named joint with a fixed bind offset from its parent.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.utils.math.OpenMatrix4f;

public class Joint {
	private final String name;
	private final Joint parent;
	private final OpenMatrix4f localTransform;

	public Joint(String name, Joint parent, float x, float y, float z) {
		this.name = name;
		this.parent = parent;
		this.localTransform = OpenMatrix4f.createTranslation(x, y, z);
	}

	public String getName() {
		return name;
	}

	public Joint getParent() {
		return parent;
	}

	public OpenMatrix4f getLocalTransform() {
		return localTransform.copy();
	}

	public String toString() {
		return name;
	}
}
