/*
 * Drives a booted Host through casts and stage clips, recording one frame of draw output per tick
 * and asserting which frame indices contain given textures, models, sounds and hand draws. boot
 * learns and slots six spells and turns both modes on once for the class. The cast test then runs
 * its segments in order on the same player, each waiting long enough for the previous effect to
 * end. play starts a stage clip directly through the Epic Fight player patch, and property
 * evaluates a registered item property for the override test.
 */
package com.bk.spellcraft.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.gameasset.SourceStages;
import com.bk.spellcraft.spell.LightningSpearProjection;
import com.bk.spellcraft.spell.SpellLore;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

class CastVisualsTest {
    static Host h;

    /** n ticks, each followed by a frame; the player walks 0.3 blocks a tick, so trails have length. */
    static List<String> frames(int n) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Moving the player before each tick gives trails a length to draw; index i of the
            // result is the frame after the i-th tick.
            h.player.m_6034_(h.player.m_20185_() + 0.3, 64, 0.5);
            out.add(h.run("tick", "frame"));
        }
        return out;
    }

    /** The indices of the frames that show s. */
    static List<Integer> at(List<String> frames, String s) {
        return IntStream.range(0, frames.size()).filter(i -> frames.get(i).contains(s)).boxed().toList();
    }

    static List<Integer> range(int from, int to) {
        // Half-open like IntStream.range: range(1, 8) is 1 through 7.
        return IntStream.range(from, to).boxed().toList();
    }

    /** Plays a plan's stage clip on the player (no registered spell casts these plans). */
    static List<String> play(String plan, String stage, int n) {
        EpicFightCapabilities.getServerPlayerPatch(h.player)
                .playAnimationSynchronized(SourceStages.of(plan, true).stage(stage).full(), 0.0F);
        return frames(n);
    }

    static float property(ItemStack stack, String id) {
        return ItemProperties.m_117829_(stack.m_41720_(), new ResourceLocation("bks_spellcraft", id))
                .m_141951_(stack, h.mc.f_91073_, h.localPlayer, 0);
    }

    @BeforeAll
    static void boot() {
        h = Host.boot();
        for (String s : "blood_bolt blood_spray crimson_fan heal carian_slicer gavel_of_haima".split(" "))
            h.run("/spellcraft learn " + s, "/spellcraft slot " + s);
        h.run("key switch_mode down", "key switch_mode up", "tick", "key casting_mode down", "key casting_mode up", "tick");
    }

    @Test
    void castVisualsDrawForTheStageOfThePlayingClip() {
        // Hand glow (its ribbon) and the charge loop while the bolt charges; both end after the throw.
        assertTrue(h.run("hold main minecraft:air", "tick 100", "click left down").contains("sound: bks_spellcraft:reviewed.charge.blood at 0.5,65.0,0.5 volume 0.25 (loop)"));
        // The ribbon starts one frame after the press, in frames 1 through 7 of 0 through 7.
        assertEquals(range(1, 8), at(frames(8), "flight/ribbon.png"));
        h.run("click left up");
        List<String> f = frames(30);
        assertEquals(List.of(1), at(f, "throw_right"));
        // After the release the ribbon lingers in frames 0 through 18.
        assertEquals(range(0, 19), at(f, "flight/ribbon.png"));
        assertEquals(1, at(f, "sound: stopped bks_spellcraft:reviewed.charge.blood").size());
        // Heal: both rings through the launch and the normal stage up to its release, then the pulse ring.
        h.run("key socket_modifier down", "click right down", "click right up", "key socket_modifier up");
        f = frames(35);
        assertEquals(List.of(10), at(f, "heal/normal_right"));
        assertEquals(range(0, 23), at(f, "heal_ring.png] 8 vertices"));
        // The 8-vertex rings run through frame 22 and the 4-vertex pulse ring from frame 24, so
        // frame 23 shows neither.
        assertEquals(range(24, 35), at(f, "heal_ring.png] 4 vertices"));
        // Carian blade: phases p4..p1, the blade itself (phase 0) leaving its swing trail, then back.
        h.run("hold main astrologers_staff", "key cast down", "key cast up");
        f = frames(25);
        assertEquals(range(0, 16), at(f, "conjured_blade model bks_spellcraft:item/carian/cast_sword_32"));
        assertEquals(List.of(0, 1, 2, 15), at(f, "cast_sword_32_p4 "));
        // The trailing space keeps the bare phase-0 model name from matching the _p4 names.
        assertEquals(range(7, 11), at(f, "cast_sword_32 "));
        assertEquals(range(9, 14), at(f, "swing_trail.png"));
        // Gavel: formed from 0.1 s into the launch, kept through the fire stage until just after its blast.
        h.run("key socket_modifier down", "scroll -1", "tick", "key socket_modifier up", "key cast down", "key cast up");
        f = frames(40);
        assertEquals(List.of(10), at(f, "gavel_of_haima/fire_right"));
        List<Integer> gavel = at(f, "entity_translucent[minecraft:textures/atlas/blocks.png] 24");
        // range(3, 9) holds 6 frames and range(10, 32) holds 22; with containsAll, a size of 28
        // means exactly those frames, so frame 9 shows no gavel.
        assertTrue(gavel.containsAll(range(3, 9)) && gavel.containsAll(range(10, 32)) && gavel.size() == 28, gavel::toString);
        // Lightning spear (after the clip's link, up to its release), hiding the first-person hands.
        f = play("lightning_spear", "normal", 16);
        assertEquals(range(1, 13), at(f, "textures/vfx/flight/lightning_spear.png"));
        // The off hand is drawn only outside frames 1 through 12, the spear's frames.
        assertEquals(List.of(0, 13, 14, 15), at(f, "draw: hand OFF_HAND"));
        // Its release aim turns toward the casting hand: facing south (+z), the left hand is east (+x).
        assertTrue(LightningSpearProjection.releaseFrame(new Vec3(0, 0, 1), true).forward().f_82479_ > 0);
        // Greatbow with its arrow until the release, the bow alone for a moment; held items hidden in third person.
        h.mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        f = play("lorettas_greatbow", "normal", 14);
        h.mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        assertTrue(f.get(0).contains("sound: minecraft:item.crossbow.loading_middle at "));
        assertEquals(List.of(12), at(f, "sound: stopped minecraft:item.crossbow.loading_middle"));
        // Bow with arrow is the 48-vertex draw in frames 0 through 6, then the bow alone at 24
        // vertices in 7 through 9; the off-hand item is drawn again from frame 10.
        assertEquals(range(0, 7), at(f, "blocks.png] 48 vertices"));
        assertEquals(range(7, 10), at(f, "blocks.png] 24 vertices"));
        assertEquals(range(10, 14), at(f, "draw: held OFF_HAND"));
        // Messmer's orb in hand through the light cast's clip.
        assertEquals(range(0, 25), at(play("messmers_orb", "normal", 28), "vfx/flight/halo.png"));
    }

    @Test
    void staffAndBookModelsGetTheirOverrideValuesAndTint() {
        // Drawn in hand: the book's tier model (heal is tier 2, blood bolt tier 0) tinted to its school's colour.
        String out = h.run("hold main heal_spell_book", "hold off blood_bolt_spell_book", "frame");
        assertTrue(out.contains("hand MAIN_HAND 1 bks_spellcraft:heal_spell_book model bks_spellcraft:item/spell_book_master tint #"
                + Integer.toHexString(0xFF000000 | SpellLore.School.HOLY.color())), out);
        assertTrue(out.contains("hand OFF_HAND 1 bks_spellcraft:blood_bolt_spell_book model bks_spellcraft:item/blood_bolt_spell_book tint #"
                + Integer.toHexString(0xFF000000 | SpellLore.School.BLOOD.color())), out);
        // Layer 1 reporting -1 leaves that layer untinted.
        assertEquals(-1, h.colors.getColor(h.player.m_21205_(), 1));
        h.run("hold off air", "hold main astrologers_staff", "tick 100");
        ItemStack staff = h.localPlayer.m_21205_();
        assertTrue(h.run("frame").contains("astrologers_staff model bks_spellcraft:item/astrologers_staff\n"));
        // An idle staff reports 0 for both properties.
        assertEquals(0.0F, property(staff, "casting") + property(staff, "cast_blend"));
        out = h.run("key cast down", "key cast up", "tick", "frame");
        assertTrue(out.contains("astrologers_staff model bks_spellcraft:item/staff_glow_"), out); // the glow blends in
        out = h.run("tick 2", "frame");
        assertTrue(out.contains("astrologers_staff model bks_spellcraft:item/staff_glow\n"), out); // casting: glintstone (9)
        assertEquals(3.0F, property(h.localPlayer.m_21205_(), "cast_blend")); // a tagged staff holds at 3, not 4
        h.run("tick 100");
        // A hundred more ticks later the staff is idle again.
        assertEquals(0.0F, property(h.localPlayer.m_21205_(), "casting") + property(h.localPlayer.m_21205_(), "cast_blend"));
    }
}
