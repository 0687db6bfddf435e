/*
 * Samples a tabled hand motion for the spear. local picks the left or right table and blends the
 * two rows around the elapsed time. It returns a unit forward axis plus an across axis made
 * perpendicular to it.
 */
package com.bk.spellcraft.spell;

import net.minecraft.world.phys.Vec3;

/** Hand-local spear frames every 0.05 s: time, forward xyz, across xyz; linearly interpolated. */
public final class LightningSpearAttachment {
    private LightningSpearAttachment() {}

    /**
     * Eleven rows at 0.05 s steps; local finds rows by index and never reads the time column, so
     * rows must stay evenly spaced and in order.
     */
    private static final double[][] RIGHT = {
        {0,-0.5948094698,0.0765260286,0.8002153127,-0.7901548614,-0.2387327706,-0.5645008074},
        {0.05,-0.6930352921,0.1512727322,0.7048537074,-0.6759585304,-0.4761898623,-0.5624264558},
        {0.1,-0.7956226246,0.1826787401,0.5775924202,-0.5155645805,-0.7048174767,-0.4872634545},
        {0.15,-0.8170763318,0.1868829227,0.5453996695,-0.4132542046,-0.8494813351,-0.3280285129},
        {0.2,-0.8452387326,0.172909914,0.5056416463,-0.2677963533,-0.9558751258,-0.1207802145},
        {0.25,-0.7002011742,0.2014178043,0.6849442586,-0.299174672,-0.9538617022,-0.0253415472},
        {0.3,-0.4538324076,0.189562418,0.870690573,-0.3988047728,-0.9169990258,-0.0082255198},
        {0.35,-0.2727683849,0.1843864793,0.9442451747,-0.5198831404,-0.8540761378,0.0165978948},
        {0.4,-0.0051104621,0.1424616526,0.9897868666,-0.6385964161,-0.7621503701,0.1064005785},
        {0.45,0.2798224427,-0.2117015559,0.9364197386,-0.584543986,-0.8113151627,-0.0087442964},
        {0.5,0.9059952419,-0.3498372518,0.2382985944,-0.3743781979,-0.9249631484,0.0654558307}
    };
    private static final double[][] LEFT = {
        {0,0.5948091276,0.0765255633,0.800215744,0.790154948,-0.2387328015,-0.5645005768},
        {0.05,0.6930347823,0.1512721913,0.7048542317,0.6759585925,-0.476189857,-0.5624262398},
        {0.1,0.7956221896,0.1826782578,0.5775932197,0.515564807,-0.704817505,-0.4872633038},
        {0.15,0.8170758072,0.1868826513,0.5454004619,0.4132542675,-0.8494812896,-0.3280283744},
        {0.2,0.845238277,0.1729097764,0.5056422162,0.267796431,-0.9558750497,-0.1207802049},
        {0.25,0.7002007351,0.2014175336,0.6849448396,0.2991747887,-0.9538617397,-0.0253417918},
        {0.3,0.4538318061,0.189562052,0.8706908738,0.3988046952,-0.9169989718,-0.0082256316},
        {0.35,0.2727677422,0.184386269,0.944245362,0.5198831036,-0.85407616,0.016598064},
        {0.4,0.0051099972,0.1424613503,0.989786946,0.6385962777,-0.7621504269,0.1064007385},
        {0.45,-0.2798229741,-0.2117017814,0.9364196613,0.5845438591,-0.8113153534,-0.0087442662},
        {0.5,-0.9059954673,-0.3498371588,0.2382978427,0.3743779598,-0.9249631936,0.0654558892}
    };

    public static LightningSpearProjection.Frame local(float elapsedSeconds, boolean leftHanded) {
        // Clamps to 0..0.5 s and converts to rows; NaN or infinite time plays row 0.
        double time = Float.isFinite(elapsedSeconds) ? 20 * Math.max(0, Math.min(0.5, elapsedSeconds)) : 0;
        // Capping at 9 lets 0.5 s land on row 9 with mix 1, reading row 10 without running past
        // the table; 0.13 s gives time 2.6, first 2, mix 0.6.
        int first = Math.min(9, (int) time);
        double mix = time - first;
        double[][] movement = leftHanded ? LEFT : RIGHT;
        // Blending two unit vectors shortens the result, so forward is renormalised.
        Vec3 forward = sample(movement[first], movement[first + 1], 1, mix).m_82541_();
        Vec3 side = sample(movement[first], movement[first + 1], 4, mix);
        // Drops the part of across that lies along forward, so the two axes stay perpendicular
        // after blending.
        side = side.m_82546_(forward.m_82490_(side.m_82526_(forward))).m_82541_();
        return new LightningSpearProjection.Frame(forward, side);
    }

    /**
     * Blends the three columns starting at offset: 1 selects forward and 4 selects across.
     */
    private static Vec3 sample(double[] start, double[] end, int offset, double mix) {
        return new Vec3(start[offset] + (end[offset] - start[offset]) * mix,
            start[offset + 1] + (end[offset + 1] - start[offset + 1]) * mix,
            start[offset + 2] + (end[offset + 2] - start[offset + 2]) * mix);
    }
}
