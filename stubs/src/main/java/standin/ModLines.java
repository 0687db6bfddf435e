// Stand-in host (not shipped): console lines that play other mods' parts: the zombie driven the way a mod that calls
// bks_spellcraft's NPC casting API would (npc cast|forecast|hold|cancel), and JEI, whose @JeiPlugin classes load at boot (jei).
package standin;

import com.bk.spellcraft.spell.NpcCasting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter;
import mezz.jei.library.load.registration.ExtraIngredientRegistration;
import mezz.jei.library.load.registration.SubtypeRegistration;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;

/**
 * Keeps each JEI plugin that loadJei finds together with the registrations it filled, so that a
 * later jei line can print every subtype interpreter applied to the bare item and every extra
 * ingredient with its subtype. An npc line turns the zombie toward the player, then begins,
 * forecasts or cancels a cast through NpcCasting, or sets its held item, and logs each result
 * through Record. loadJei must run before a jei line, or that line prints nothing.
 */
final class ModLines {
	/** The calling mod's mana budget for each of the zombie's casts. */
	private static final double NPC_MANA = 100.0D;
	private record Jei(IModPlugin plugin, SubtypeRegistration subtypes, ExtraIngredientRegistration extras) {}
	private static final List<Jei> JEI = new ArrayList<>();

	private ModLines() {}

	/** JEI's start: each @JeiPlugin class of the mod is constructed and registers its subtypes, then its extra ingredients. */
	static void loadJei() {
		try {
			for (Class<?> c : AutomaticEventSubscriber.scan("com.bk.spellcraft", Host.class.getClassLoader())) {
				if (!c.isAnnotationPresent(JeiPlugin.class)) continue;
				Jei jei = new Jei((IModPlugin) c.getConstructor().newInstance(), new SubtypeRegistration(), new ExtraIngredientRegistration());
				jei.plugin.registerItemSubtypes(jei.subtypes);
				jei.plugin.registerExtraIngredients(jei.extras);
				JEI.add(jei);
			}
		} catch (java.io.IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load the JEI plugins: " + e, e);
		}
	}

	/** Runs an npc or jei line; returns an error line, null when done, or "" when the line is not one of these. */
	@SuppressWarnings("unchecked")
	static String act(Host host, String[] w) {
		if (w[0].equals("jei")) {
			for (Jei jei : JEI) {
				String uid = "jei: " + jei.plugin.getPluginUid() + ": ";
				jei.subtypes.interpreters.forEach((item, subtype) -> Record.add("log", uid + "subtype interpreter for " + item + " (the bare item: \""
						+ ((IIngredientSubtypeInterpreter<ItemStack>) subtype).apply(new ItemStack(item), null) + "\")"));
				for (Object o : jei.extras.ingredients) {
					var interpreter = (IIngredientSubtypeInterpreter<ItemStack>) jei.subtypes.interpreters.get(((ItemStack) o).m_41720_());
					Record.add("log", uid + "extra ingredient " + o + (interpreter == null ? "" : ", subtype " + interpreter.apply((ItemStack) o, null)));
				}
			}
			return null;
		}
		if (!w[0].equals("npc")) return "";
		var zombie = host.target;
		boolean charged = w.length > 3 && w[3].equals("charged");
		if (w.length > 2 && w[1].matches("cast|forecast")) { // the calling mod's AI turns the zombie (body and head) to its target
			float yaw = (float) Math.toDegrees(Math.atan2(host.player.m_20189_() - zombie.m_20189_(), host.player.m_20185_() - zombie.m_20185_())) - 90.0F;
			zombie.m_146922_(yaw);
			zombie.f_20883_ = yaw;
			zombie.m_5616_(yaw);
		}
		switch (w.length > 2 ? w[1] : "") {
			case "cast" -> {
				boolean begun = NpcCasting.begin(zombie, host.player, w[2], charged, NPC_MANA, paid -> {
					Record.add("log", String.format(Locale.ROOT, "npc: paid %.1f mana for %s", paid, w[2]));
					return true;
				});
				Record.add("log", String.format(Locale.ROOT, "npc: begin %s%s (cost at power 1: %.1f, mana %.0f) -> %s", w[2], charged ? " charged" : "",
						NpcCasting.cost(zombie, w[2], 1), NPC_MANA, begun));
			}
			case "forecast" -> {
				double[] f = NpcCasting.forecast(zombie, host.player, w[2], charged);
				Record.add("log", "npc: forecast " + w[2] + (charged ? " charged" : "") + (f == null ? " -> none (cannot cast it or never reaches)"
						: String.format(Locale.ROOT, " -> hits in %.2f s (window %.2f-%.2f s), poise +%.1f, hyper armor %s, cost %.1f",
						f[0], f[4], f[5], f[1], f[2] > 0 ? "yes" : "no", f[3])));
			}
			case "hold" -> {
				ItemStack stack = Host.item(w[2]);
				if (stack == null) return "Unknown item: " + w[2];
				zombie.m_21008_(InteractionHand.MAIN_HAND, stack);
				Record.add("log", "npc: holds " + zombie.m_21205_());
			}
			default -> {
				if (!(w.length == 2 && w[1].equals("cancel"))) return "Usage: npc cast|forecast <spell> [charged] | npc hold <item id> | npc cancel";
				var spell = NpcCasting.spell(zombie);
				NpcCasting.cancel(zombie);
				Record.add("log", "npc: cancel (casting " + (spell == null ? "nothing" : spell.id()) + "; now busy: " + NpcCasting.busy(zombie) + ")");
			}
		}
		return null;
	}
}
