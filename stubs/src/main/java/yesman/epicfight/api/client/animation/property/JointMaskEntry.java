// Stand-in for Epic Fight 20.x (not shipped): which joints a layered animation leaves to the layers below, per motion;
// the masks are taken and not kept (no layer blending is modelled here).
package yesman.epicfight.api.client.animation.property;

import java.util.Set;
import yesman.epicfight.api.animation.LivingMotion;

public class JointMaskEntry {
	private JointMaskEntry() {}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		public Builder defaultMask(Set<String> joints) {
			return this;
		}

		public Builder mask(LivingMotion motion, Set<String> joints) {
			return this;
		}

		public JointMaskEntry create() {
			return new JointMaskEntry();
		}
	}
}
