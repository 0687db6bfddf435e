/*
 * Keeps a client-side map from entity id to conjured form and blade phase: accept writes it and
 * formOf and phaseOf read it. An entity without an entry reads as form 0 and phase 0.
 */
package com.bk.spellcraft.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

/** Client mirror of each entity's conjured form and blade phase, filled by {@code ConjurePacket}. */
public final class ConjureClient {
    private ConjureClient() {}

    private record State(int form, int phase) {}

    /**
     * Keyed by numeric id rather than by entity, so an entry outlives its entity object until form
     * 0 or clear removes it.
     */
    private static final Map<Integer, State> STATES = new ConcurrentHashMap<>();

    /** Form 0 means nothing is conjured any more. */
    public static void accept(int entityId, int form, int phase) {
        if (form == 0) STATES.remove(entityId); else STATES.put(entityId, new State(form, phase));
    }

    /** At logout: the next server numbers its entities afresh. */
    static void clear() {
        STATES.clear();
    }

    /** The entity's conjured form, 0 when none. */
    public static int formOf(LivingEntity entity) {
        State state = STATES.get(entity.m_19879_());
        return state == null ? 0 : state.form();
    }

    /** The blade phase: 0 the whole blade, 1 to 4 ever fainter as it fades. */
    public static int phaseOf(LivingEntity entity) {
        State state = STATES.get(entity.m_19879_());
        return state == null ? 0 : state.phase();
    }
}
