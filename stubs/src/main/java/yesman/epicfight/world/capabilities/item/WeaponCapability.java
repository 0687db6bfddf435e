// Stand-in for Epic Fight 20.x (not shipped): a weapon's moveset per style (combos, living motions, attributes).
package yesman.epicfight.world.capabilities.item;

import com.mojang.datafixers.util.Pair;
import java.util.HashMap;
import java.util.List;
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

public class WeaponCapability extends CapabilityItem {
	private final Builder builder;

	protected WeaponCapability(Builder builder) {
		super(builder);
		this.builder = builder;
	}

	public static Builder builder() {
		return new Builder();
	}

	public Collider getWeaponCollider() {
		return builder.collider;
	}

	public boolean canBePlacedOffhand() {
		return builder.canBePlacedOffhand;
	}

	public Style getStyle(LivingEntityPatch<?> patch) {
		return builder.styleProvider.apply(patch);
	}

	public List<AnimationAccessor<? extends StaticAnimation>> getAutoAttackMotion(LivingEntityPatch<?> patch) {
		return builder.combos.getOrDefault(getStyle(patch), List.of());
	}

	public AnimationAccessor<? extends StaticAnimation> getLivingMotion(LivingEntityPatch<?> patch, LivingMotion motion) {
		return builder.livingMotions.getOrDefault(getStyle(patch), Map.of()).get(motion);
	}

	public List<Pair<Attribute, AttributeModifier>> getStyleAttributes(Style style) {
		return builder.attributes.getOrDefault(style, List.of());
	}

	/** The weapon innate skill of the holder's current style, or null. */
	public Skill getInnateSkill(PlayerPatch<?> playerpatch, ItemStack itemstack) {
		Function<ItemStack, Skill> skill = builder.innateSkills.get(getStyle(playerpatch));
		return skill == null ? null : skill.apply(itemstack);
	}

	public static class Builder extends CapabilityItem.Builder {
		private Collider collider;
		private boolean canBePlacedOffhand = true;
		private Function<LivingEntityPatch<?>, Style> styleProvider = patch -> Styles.ONE_HAND;
		private final Map<Style, List<AnimationAccessor<? extends StaticAnimation>>> combos = new HashMap<>();
		private final Map<Style, Map<LivingMotion, AnimationAccessor<? extends StaticAnimation>>> livingMotions = new HashMap<>();
		private final Map<Style, List<Pair<Attribute, AttributeModifier>>> attributes = new HashMap<>();
		private final Map<Style, Function<ItemStack, Skill>> innateSkills = new HashMap<>();

		public Builder category(WeaponCategory category) {
			this.category = category;
			return this;
		}

		public Builder collider(Collider collider) {
			this.collider = collider;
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
			combos.put(style, List.of(animations));
			return this;
		}

		public Builder livingMotionModifier(Style style, LivingMotion motion, AnimationAccessor<? extends StaticAnimation> animation) {
			livingMotions.computeIfAbsent(style, s -> new HashMap<>()).put(motion, animation);
			return this;
		}

		public Builder addStyleAttibutes(Style style, Pair<Attribute, AttributeModifier> attribute) {
			attributes.computeIfAbsent(style, s -> new java.util.ArrayList<>()).add(attribute);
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
