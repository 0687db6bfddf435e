// Stand-in for Epic Fight 20.x (not shipped): client layer properties of an animation.
package yesman.epicfight.api.client.animation.property;

import yesman.epicfight.api.animation.property.AnimationProperty.StaticAnimationProperty;
import yesman.epicfight.api.client.animation.Layer;

/**
 * Only three properties exist in this stub; Epic Fight's class defines others as well, such as the
 * trail effect.
 */
public class ClientAnimationProperties {
	public static final StaticAnimationProperty<Layer.LayerType> LAYER_TYPE = new StaticAnimationProperty<>("layer_type");
	public static final StaticAnimationProperty<Layer.Priority> PRIORITY = new StaticAnimationProperty<>("priority");
	public static final StaticAnimationProperty<JointMaskEntry> JOINT_MASK = new StaticAnimationProperty<>("joint_mask");

	private ClientAnimationProperties() {}
}
