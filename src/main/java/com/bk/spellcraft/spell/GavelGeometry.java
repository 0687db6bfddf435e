/*
 * Gives fixed sample points on the gavel head for hit tests, the same for either hand.
 */
package com.bk.spellcraft.spell;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * The Gavel of Haima's head in Tool-joint space, in blocks. The handle runs along hand-forward
 * (-Z) from the grip, as GavelCastVisual lays the model; the head crosses it along X. The head is
 * symmetric about the handle, so both hands share the same points.
 */
public final class GavelGeometry {
    private static final double HEAD_Z = -1.1, HALF_LENGTH = 0.3, HALF_FACE = 0.15;

    private GavelGeometry() {}

    public static Vec3 headCentre(Spell.CastHand hand) { return new Vec3(0, 0, HEAD_Z); }

    /** The head's centre, both ends and both faces. */
    public static List<Vec3> headSamples(Spell.CastHand hand) {
        // Centre first, then the X ends at ±0.3 and the Y faces at ±0.15, all at Z −1.1; hand is
        // ignored because the head is symmetric.
        return List.of(headCentre(hand), new Vec3(HALF_LENGTH, 0, HEAD_Z), new Vec3(-HALF_LENGTH, 0, HEAD_Z),
                new Vec3(0, HALF_FACE, HEAD_Z), new Vec3(0, -HALF_FACE, HEAD_Z));
    }
}
