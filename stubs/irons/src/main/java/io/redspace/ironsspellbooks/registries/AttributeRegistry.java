// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): the max_mana attribute (irons_spellbooks:max_mana, default 100).
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "irons_spellbooks", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AttributeRegistry {
	public static final Attribute MAX_MANA = new RangedAttribute("attribute.irons_spellbooks.max_mana", 100.0D, 0.0D, 1000000.0D);

	private AttributeRegistry() {}

	@SubscribeEvent
	public static void register(RegisterEvent event) {
		event.register(Registries.f_256728_, new ResourceLocation("irons_spellbooks", "max_mana"), () -> MAX_MANA);
	}
}
