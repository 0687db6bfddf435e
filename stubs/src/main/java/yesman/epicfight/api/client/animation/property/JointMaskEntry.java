// Stand-in for Epic Fight 20.x (not shipped): which joints a layered animation leaves to the layers below, per motion.
package yesman.epicfight.api.client.animation.property;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import yesman.epicfight.api.animation.LivingMotion;

public class JointMaskEntry {
	private final Set<String> defaultMask;
	private final Map<LivingMotion, Set<String>> masks;

	private JointMaskEntry(Set<String> defaultMask, Map<LivingMotion, Set<String>> masks) {
		this.defaultMask = defaultMask;
		this.masks = masks;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean isMasked(LivingMotion motion, String joint) {
		return masks.getOrDefault(motion, defaultMask).contains(joint);
	}

	public static class Builder {
		private Set<String> defaultMask = Set.of();
		private final Map<LivingMotion, Set<String>> masks = new HashMap<>();

		public Builder defaultMask(Set<String> joints) {
			defaultMask = Set.copyOf(joints);
			return this;
		}

		public Builder mask(LivingMotion motion, Set<String> joints) {
			masks.put(motion, Set.copyOf(joints));
			return this;
		}

		public JointMaskEntry create() {
			return new JointMaskEntry(defaultMask, Map.copyOf(masks));
		}
	}
}
