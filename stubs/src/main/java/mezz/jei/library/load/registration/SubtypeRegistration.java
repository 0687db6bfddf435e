// Stand-in for JEI 15 (not shipped): records the subtype interpreters a plugin registers, by item.
package mezz.jei.library.load.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.api.registration.ISubtypeRegistration;
import net.minecraft.world.item.Item;

public class SubtypeRegistration implements ISubtypeRegistration {
	public final Map<Item, IIngredientSubtypeInterpreter<?>> interpreters = new LinkedHashMap<>();

	@Override
	public <V> void registerSubtypeInterpreter(IIngredientType<V> type, Item base, IIngredientSubtypeInterpreter<V> interpreter) {
		if (interpreters.putIfAbsent(base, interpreter) != null) throw new IllegalArgumentException("subtype interpreter already registered for " + base);
	}
}
