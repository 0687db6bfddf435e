// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): Iron's school particles, registered as irons_spellbooks:<name>.
package io.redspace.ironsspellbooks.util;

import java.util.Map;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "irons_spellbooks", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ParticleHelper {
	public static final SimpleParticleType FIRE = new SimpleParticleType(false), EMBERS = new SimpleParticleType(false),
			SNOWFLAKE = new SimpleParticleType(false), ELECTRICITY = new SimpleParticleType(false),
			WISP = new SimpleParticleType(false), UNSTABLE_ENDER = new SimpleParticleType(false),
			BLOOD = new SimpleParticleType(false), ACID = new SimpleParticleType(false);

	private ParticleHelper() {}

	@SubscribeEvent
	public static void register(RegisterEvent event) {
		Map.of("fire", FIRE, "embers", EMBERS, "snowflake", SNOWFLAKE, "electricity", ELECTRICITY, "wisp", WISP,
				"unstable_ender", UNSTABLE_ENDER, "blood", BLOOD, "acid", ACID).forEach((name, type) ->
				event.register(Registries.f_256890_, new ResourceLocation("irons_spellbooks", name), () -> type));
	}
}
