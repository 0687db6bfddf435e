// Stand-in for JEI 15 (not shipped): where plugins add ingredients beyond the registered items.
package mezz.jei.api.registration;

import java.util.Collection;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public interface IExtraIngredientRegistration {
	<V> void addExtraIngredients(IIngredientType<V> type, Collection<V> ingredients);

	default void addExtraItemStacks(Collection<ItemStack> stacks) {
		addExtraIngredients(VanillaTypes.ITEM_STACK, stacks);
	}
}
