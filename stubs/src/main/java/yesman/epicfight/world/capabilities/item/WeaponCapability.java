// Stand-in for Epic Fight 20.x (not shipped): a weapon's style, offhand rule and innate skill per style (combos,
// living motions, attributes and the collider are taken and not kept: nothing here plays them).
package yesman.epicfight.world.capabilities.item;

import com.mojang.datafixers.util.Pair;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.api.animation.AnimationManager.AnimationAccessor;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Builds a weapon whose style comes from the builder's provider, which gives ONE_HAND unless set,
 * and whose innate skill is looked up by that style.
 */
public class WeaponCapability extends CapabilityItem {
	private final Builder builder;

	protected WeaponCapability(Builder builder) {
		super(builder);
		this.builder = builder;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean canBePlacedOffhand() {
		return builder.canBePlacedOffhand;
	}

	public Style getStyle(LivingEntityPatch<?> patch) {
		return builder.styleProvider.apply(patch);
	}

	/** The weapon innate skill of the holder's current style, or null. */
	public Skill getInnateSkill(PlayerPatch<?> playerpatch, ItemStack itemstack) {
		Function<ItemStack, Skill> skill = builder.innateSkills.get(getStyle(playerpatch));
		return skill == null ? null : skill.apply(itemstack);
	}

	public static class Builder extends CapabilityItem.Builder {
		private boolean canBePlacedOffhand = true;
		private Function<LivingEntityPatch<?>, Style> styleProvider = patch -> Styles.ONE_HAND;
		private final Map<Style, Function<ItemStack, Skill>> innateSkills = new HashMap<>();

		public Builder category(WeaponCategory category) {
			this.category = category;
			return this;
		}

		/**
		 * This builder ignores the collider, combos, living motions and style attributes and just
		 * returns itself, while Epic Fight's builder records them.
		 */
		public Builder collider(Collider collider) {
			return this;
		}

		public Builder canBePlacedOffhand(boolean canBePlacedOffhand) {
			this.canBePlacedOffhand = canBePlacedOffhand;
			return this;
		}

		public Builder styleProvider(Function<LivingEntityPatch<?>, Style> styleProvider) {
			this.styleProvider = styleProvider;
			return this;
		}

		@SafeVarargs
		public final Builder newStyleCombo(Style style, AnimationAccessor<? extends StaticAnimation>... animations) {
			return this;
		}

		public Builder livingMotionModifier(Style style, LivingMotion motion, AnimationAccessor<? extends StaticAnimation> animation) {
			return this;
		}

		public Builder addStyleAttibutes(Style style, Pair<Attribute, AttributeModifier> attribute) {
			return this;
		}

		public Builder innateSkill(Style style, Function<ItemStack, Skill> innateSkill) {
			innateSkills.put(style, innateSkill);
			return this;
		}

		@Override
		public WeaponCapability build() {
			return new WeaponCapability(this);
		}
	}
}
