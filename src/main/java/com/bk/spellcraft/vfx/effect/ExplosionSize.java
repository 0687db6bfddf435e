/*
 * Four explosion levels whose radius grows by one block per level; diameter doubles it, so LEVEL_4
 * gives 11.
 */
package com.bk.spellcraft.vfx.effect;

/** Explosion sizes; each level reaches one block further (2.5, 3.5, 4.5, 5.5). */
public enum ExplosionSize {
    LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4;

    public double radius() { return 2.5 + ordinal(); }

    public float diameter() { return (float) (2.0 * radius()); }
}
