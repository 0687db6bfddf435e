// Stand-in for Iron's Spells 'n Spellbooks (optional mod, not shipped; on the class path only for the runs and tests of its compatibility): Iron's cast key (V by default), registered at client setup.
package io.redspace.ironsspellbooks.player;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "irons_spellbooks", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KeyMappings {
	public static final CastKeyMapping SPELLBOOK_CAST_ACTIVE_KEYMAP = new CastKeyMapping("key.irons_spellbooks.spellbook_cast");

	private KeyMappings() {}

	@SubscribeEvent
	public static void register(RegisterKeyMappingsEvent event) { event.register(SPELLBOOK_CAST_ACTIVE_KEYMAP); }

	public static final class CastKeyMapping extends KeyMapping {
		CastKeyMapping(String name) {
			super(name, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 86, "key.categories.irons_spellbooks");
		}

		/** Takes the pending press (its clicks and held state) so Iron does not cast from it; true when there was one. */
		public boolean consume() {
			boolean pressed = m_90857_();
			while (m_90859_()) pressed = true;
			m_7249_(false);
			return pressed;
		}
	}
}
