// Stand-in for Epic Fight 20.x (not shipped): the built-in animations the mod reuses, with fixed lengths (no clip files).
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.AnimationManager.AnimationBuilder;
import yesman.epicfight.api.animation.types.StaticAnimation;

public final class Animations {
	private static final AnimationBuilder BUILDER = new AnimationBuilder("epicfight");

	public static final AnimationAccessor<StaticAnimation> BIPED_HOLD_SPEAR = builtin("biped/living/hold_spear", 2.0F, true);
	public static final AnimationAccessor<StaticAnimation> BIPED_WALK_SPEAR = builtin("biped/living/walk_spear", 1.0F, true);
	public static final AnimationAccessor<StaticAnimation> BIPED_RUN_SPEAR = builtin("biped/living/run_spear", 0.8F, true);
	public static final AnimationAccessor<StaticAnimation> SPEAR_ONEHAND_AUTO = builtin("biped/combat/spear_onehand_auto", 0.8F, false);
	public static final AnimationAccessor<StaticAnimation> SPEAR_DASH = builtin("biped/combat/spear_dash", 1.0F, false);
	public static final AnimationAccessor<StaticAnimation> SPEAR_ONEHAND_AIR_SLASH = builtin("biped/combat/spear_onehand_air_slash", 1.0F, false);
	public static final AnimationAccessor<StaticAnimation> SWORD_AUTO1 = builtin("biped/combat/sword_auto1", 0.6F, false);
	public static final AnimationAccessor<StaticAnimation> SWORD_AUTO2 = builtin("biped/combat/sword_auto2", 0.6F, false);
	public static final AnimationAccessor<StaticAnimation> SWORD_AUTO3 = builtin("biped/combat/sword_auto3", 0.7F, false);
	public static final AnimationAccessor<StaticAnimation> SWORD_DASH = builtin("biped/combat/sword_dash", 0.8F, false);
	public static final AnimationAccessor<StaticAnimation> SWORD_AIR_SLASH = builtin("biped/combat/sword_airslash", 0.8F, false);
	public static final AnimationAccessor<StaticAnimation> BIPED_HOLD_GREATSWORD = builtin("biped/living/hold_greatsword", 2.0F, true);
	public static final AnimationAccessor<StaticAnimation> BIPED_WALK_GREATSWORD = builtin("biped/living/walk_greatsword", 1.0F, true);
	public static final AnimationAccessor<StaticAnimation> BIPED_RUN_GREATSWORD = builtin("biped/living/run_greatsword", 0.8F, true);
	public static final AnimationAccessor<StaticAnimation> GREATSWORD_AUTO1 = builtin("biped/combat/greatsword_auto1", 1.1F, false);
	public static final AnimationAccessor<StaticAnimation> GREATSWORD_AUTO2 = builtin("biped/combat/greatsword_auto2", 1.1F, false);
	public static final AnimationAccessor<StaticAnimation> GREATSWORD_DASH = builtin("biped/combat/greatsword_dash", 1.2F, false);
	public static final AnimationAccessor<StaticAnimation> GREATSWORD_AIR_SLASH = builtin("biped/combat/greatsword_airslash", 1.2F, false);

	private Animations() {}

	private static AnimationAccessor<StaticAnimation> builtin(String path, float length, boolean looping) {
		return BUILDER.nextAccessor(path, accessor -> new StaticAnimation(looping, accessor, Armatures.BIPED) {
			@Override
			public void loadAnimation() {
				// The clip gets the fixed length, has no keyframes, and no file is read, unlike
				// Epic Fight, which loads each built-in animation's clip from its asset file.
				this.animationClip = new AnimationClip(length);
			}
		});
	}
}
