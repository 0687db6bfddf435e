/*
 * Names each cast animation family's clip base and its optional charge clip base;
 * SpellCasting.clipFor adds a hand suffix to turn a base into a clip.
 */
package com.bk.spellcraft.spell;

/**
 * The cast animation family of a spell: the clip base name it casts with and, for groups that can
 * charge, the base name of its charge clip (see SpellCasting.clipFor).
 */
public enum AnimationGroup {
    /**
     * The three swing groups and STREAM have no charge clip, so chargeClip returns null for them.
     */
    STAFF_SWING("staff_swing", null),
    GREAT_SWING("great_swing", null),
    NIMBLE_SWING("nimble_swing", null),
    GROUND_STRIKE("ground_strike", "ground_strike_charge"),
    THROW("throw", "throw_charge"),
    SPEW("spew", "spew_charge"),
    STREAM("stream", null),
    BUFF("buff", "buff_charge");

    private final String clip;
    private final String chargeClip;

    AnimationGroup(String clip, String chargeClip) { this.clip = clip; this.chargeClip = chargeClip; }

    public String clip() { return clip; }

    /** The charge clip base name, or null when the group has no charge clip. */
    public String chargeClip() { return chargeClip; }
}
