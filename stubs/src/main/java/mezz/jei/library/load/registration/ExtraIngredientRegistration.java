// Stand-in for JEI 15 (not shipped): records the extra ingredients plugins add, in order.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.registration.IExtraIngredientRegistration;

public class ExtraIngredientRegistration implements IExtraIngredientRegistration {
	public final List<Object> ingredients = new ArrayList<>();

	@Override
	public <V> void addExtraIngredients(IIngredientType<V> type, Collection<V> ingredients) {
		this.ingredients.addAll(ingredients);
	}
}
