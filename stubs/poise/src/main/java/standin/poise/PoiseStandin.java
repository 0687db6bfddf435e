// Stand-in for a poise/stance mod (mod id poise_standin; optional, not shipped; on the class path only for the runs and tests of its
// compatibility): installs its provider into the spell mod's bridge. Each target keeps a meter (a mob's stance, a player's poise) that
// impacts fill and that recovers after a pause; a full meter breaks into Epic Fight's stun, unless the target's cast holds hyper armour.
package standin.poise;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import com.bk.spellcraft.compat.PoiseStanceIntegration;
import com.bk.spellcraft.power.CastingPoiseProfile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import standin.Record;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mod.EventBusSubscriber(modid = "poise_standin", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PoiseStandin implements PoiseStanceIntegration.Provider {
	/** A full meter: a mob's stance, a player's poise (a cast adds its extra poise). */
	private static final double STANCE = 5.0, POISE = 40.0;
	/** Share of the full meter recovered per second, once DELAY ticks passed without a hit. */
	private static final double RECOVERY = 0.2;
	private static final int DELAY = 20, SHORT_STAGGER = 10, LONG_STAGGER = 40;

	/** Per target: {meter, game time of the last hit}. */
	private final Map<LivingEntity, double[]> meters = new WeakHashMap<>();
	private Function<LivingEntity, CastingPoiseProfile> castingPoise = target -> null;

	@SubscribeEvent
	public static void setup(FMLCommonSetupEvent event) {
		PoiseStanceIntegration.install(new PoiseStandin());
	}

	@Override
	public void castingPoise(Function<LivingEntity, CastingPoiseProfile> lookup) {
		castingPoise = lookup;
	}

	@Override
	public void acknowledgeHit(LivingEntity target, LivingEntity source) {
		double[] meter = meter(target);
		Record.add("poise", String.format(Locale.ROOT, "%s hit by %s, no impact: %.2f", label(target), label(source), meter[0]));
	}

	@Override
	public void impactHit(LivingEntity target, LivingEntity source, double stance, double poise, boolean longStagger,
			boolean perSecond, int reactionLevel, Vec3 sourcePos) {
		boolean player = target instanceof Player;
		// A rate per second lands once per tick of contact.
		double amount = (player ? poise : stance) / (perSecond ? 20.0 : 1.0);
		CastingPoiseProfile casting = castingPoise.apply(target);
		double full = (player ? POISE : STANCE) + (casting == null ? 0.0 : casting.extraPoise());
		double[] meter = meter(target);
		meter[0] += amount;
		String line = String.format(Locale.ROOT, "%s %s +%.2f from %s: %.2f/%.2f", label(target), player ? "poise" : "stance", amount,
				label(source), Math.min(meter[0], full), full) + (reactionLevel >= 0 ? ", reaction " + reactionLevel : "");
		if (meter[0] >= full && casting != null && casting.hyperArmor()) {
			meter[0] = full;
			line += ", held: hyper armour";
		} else if (meter[0] >= full) {
			meter[0] = 0.0;
			int ticks = longStagger ? LONG_STAGGER : SHORT_STAGGER;
			EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class).stun(ticks);
			line += ", broken: staggered " + ticks + " ticks";
		}
		Record.add("poise", line);
	}

	/** The target's meter recovered up to now; this hit restarts the pause before recovery. */
	private double[] meter(LivingEntity target) {
		double[] meter = meters.computeIfAbsent(target, t -> new double[2]);
		long now = target.m_9236_().m_46467_();
		double idleSeconds = Math.max(0L, now - (long) meter[1] - DELAY) / 20.0;
		meter[0] = Math.max(0.0, meter[0] - (target instanceof Player ? POISE : STANCE) * RECOVERY * idleSeconds);
		meter[1] = now;
		return meter;
	}

	private static String label(Entity entity) {
		return entity.m_6095_() + "#" + entity.m_19879_();
	}
}
