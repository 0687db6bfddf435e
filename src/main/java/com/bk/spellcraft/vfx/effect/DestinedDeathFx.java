/*
 * Names the eight Destined Death particle pieces and maps each to the registry path of its
 * particle type; SlashAftermathFx sends every piece in declaration order.
 */
package com.bk.spellcraft.vfx.effect;

import java.util.Locale;

/** The Destined Death effect: its particle pieces, each a registered particle type with its own sprites. */
public final class DestinedDeathFx {
    private DestinedDeathFx() {}

    public enum Piece {
        FLAME, EMBER, SMOKE, TRAIL, SLASH, CONTACT, RING, WISP;

        /** Registry path of the piece's particle type, e.g. "destined_death_flame". */
        public String id() { return "destined_death_" + name().toLowerCase(Locale.ROOT); }
    }
}
