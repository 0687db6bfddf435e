// Stand-in for the status-buildup mod (mod id er_animations; optional, not shipped; on the class path only for the runs and tests of its compatibility): each target's meter per status;
// a full meter (100) procs the status (bleeding: a hit for 15% of max health) and empties. Each buildup and proc is recorded (standin.Record).
package com.er.status;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class StatusBuildup {
	private static final float FULL = 100.0F;
	private static final Map<LivingEntity, Map<StatusType, Float>> METERS = new WeakHashMap<>();

	private StatusBuildup() {}

	/** Adds buildup from the attacker (exceed, whether the meter may pass full, is not modelled here). */
	public static void add(LivingEntity target, LivingEntity attacker, StatusType type, float amount, boolean exceed) {
		Map<StatusType, Float> meters = METERS.computeIfAbsent(target, t -> new EnumMap<>(StatusType.class));
		float value = meters.getOrDefault(type, 0.0F) + amount;
		standin.Record.add("log", String.format(java.util.Locale.ROOT, "er_animations: %s +%.1f on %s (%.1f/%.1f)",
				type.name().toLowerCase(java.util.Locale.ROOT), amount, target, Math.min(value, FULL), FULL));
		if (value < FULL) {
			meters.put(type, value);
			return;
		}
		meters.remove(type);
		standin.Record.add("log", "er_animations: " + type.name().toLowerCase(java.util.Locale.ROOT) + " triggers on " + target);
		target.f_19802_ = 0;
		target.m_6469_(attacker != null ? target.m_269291_().m_269104_(attacker, attacker) : target.m_269291_().m_269425_(),
				target.m_21233_() * 0.15F);
	}

	/** The target's current buildup of the status. */
	public static float get(LivingEntity target, StatusType type) {
		return METERS.getOrDefault(target, Map.of()).getOrDefault(type, 0.0F);
	}
}
