// Stand-in for JEI 15 (not shipped): a mod's JEI plugin; JEI calls the register methods it overrides.
package mezz.jei.api;

import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
	ResourceLocation getPluginUid();

	default void registerItemSubtypes(ISubtypeRegistration registration) {
	}

	default void registerExtraIngredients(IExtraIngredientRegistration registration) {
	}
}
