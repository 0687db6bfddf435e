// Stand-in for Epic Fight 20.x (not shipped): what Epic Fight knows about an item (its weapon category).
package yesman.epicfight.world.capabilities.item;

/**
 * Keeps only the weapon category set by the builder, unlike Epic Fight's much larger class.
 */
public class CapabilityItem {
	protected final WeaponCategory weaponCategory;

	protected CapabilityItem(Builder builder) {
		this.weaponCategory = builder.category;
	}

	public WeaponCategory getWeaponCategory() {
		return weaponCategory;
	}

	public static class Builder {
		protected WeaponCategory category;

		public CapabilityItem build() {
			return new CapabilityItem(this);
		}
	}

	public interface WeaponCategory {
		int universalOrdinal();
	}

	public enum Styles implements Style {
		COMMON(true), ONE_HAND(true), TWO_HAND(false);

		private final boolean canUseOffhand;

		Styles(boolean canUseOffhand) {
			this.canUseOffhand = canUseOffhand;
		}

		public boolean canUseOffhand() {
			return canUseOffhand;
		}

		public int universalOrdinal() {
			return ordinal();
		}
	}
}
