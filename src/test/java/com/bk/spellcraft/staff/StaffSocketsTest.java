/*
 * Exercises staff sockets on one host booted for the whole class. A held staff's four sockets
 * follow the player's slotted spells unless locked, and each socket press casts on its own
 * channel, with a modifier key reaching further sockets. Right-click casting depends on what the
 * off hand holds, lock data is read in two array forms, and casting mode fills an empty off hand
 * with a phantom grip that cannot be tossed, dropped or swapped. memorize wipes spell memory at
 * the start of a test, but held items carry over, so each test sets both hands before acting.
 */
package com.bk.spellcraft.staff;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.spellcraft.memory.SpellMemoryCapability;
import com.bk.spellcraft.network.SocketCastPacket;
import com.bk.spellcraft.registry.SpellItems;
import com.bk.spellcraft.spell.ChargeTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingSwapItemsEvent;
import org.junit.jupiter.api.*;
import standin.Host;

class StaffSocketsTest {
    static Host h;

    /**
     * Runs once before all tests: presses the switch_mode and casting_mode keys, each followed by
     * a tick so the press is handled before the next one.
     */
    @BeforeAll static void boot() {
        h = Host.boot();
        h.run("key switch_mode down", "tick", "key casting_mode down", "tick");
    }

    /**
     * Loading an empty tag wipes the memory first; each id is then learned and slotted in argument
     * order. The tests rely on that order: memorize("blood_bolt", "blood_spray") puts blood_bolt
     * in socket 1 and blood_spray in socket 2.
     */
    static void memorize(String... ids) {
        SpellMemoryCapability.of(h.player).load(new CompoundTag());
        for (String id : ids) h.run("/spellcraft learn " + id, "/spellcraft slot " + id);
    }

    /**
     * Reads sockets 1 to 4 in order through List.toString, so a staff holding two spells reads
     * "[blood_bolt, blood_spray, , ]".
     */
    static String sockets(ItemStack stack) {
        return IntStream.rangeClosed(1, 4).mapToObj(i -> StaffSockets.spellId(stack, i)).toList().toString();
    }

    @Test void holdingAStaffMirrorsMemoryAndALockedSocketKeepsItsSpell() {
        memorize("blood_bolt", "blood_spray");
        h.run("hold main academy_glintstone_staff", "tick");
        ItemStack staff = h.player.m_21205_();
        assertEquals("[blood_bolt, blood_spray, , ]", sockets(staff));
        // Locks socket 1, which holds blood_bolt, so the memory changes below cannot replace it;
        // socket 2 keeps following memory and ends up with heal.
        StaffSockets.lock(staff, 1);
        h.run("/spellcraft unslot blood_bolt", "/spellcraft learn heal", "/spellcraft slot heal");
        assertEquals("[blood_bolt, heal, , ]", sockets(staff));
    }

    @Test void socketPressCastsOnItsOwnChannelAndTheModifierUsesTheOtherSockets() {
        memorize("blood_bolt", "blood_spray", "crimson_fan", "heal");
        h.run("hold main academy_glintstone_staff", "hold off air", "tick");
        // The left button casts socket 1 (blood_bolt) as a right-hand throw charge.
        assertTrue(h.run("click left down").contains("throw_charge_right"));
        SocketCastPacket.send(2, false); // another channel's release leaves the charge alone
        h.run("tick 5");
        // Five ticks on, the charge is still running despite the foreign release.
        assertTrue(ChargeTracker.charging(h.player));
        // Releasing the left button fires the charge, and within 30 ticks a surge entity has
        // spawned.
        assertTrue(h.run("click left up", "tick 30").contains("spawn: bks_spellcraft:surge"));
        // The right button casts socket 2 (blood_spray) as a spew charge.
        assertTrue(h.run("click right down").contains("spew_charge_right"));
        h.run("click right up", "tick 40", "key socket_modifier down", "tick");
        assertTrue(SocketModifier.down(h.player));
        // With the modifier held, the right button reaches socket 4 (heal) instead of socket 2.
        assertTrue(h.run("click right down").contains("heal/launch_right"));
        h.run("click right up", "key socket_modifier up", "tick 40", "hold off spell_book", "tick");
        assertFalse(SocketModifier.down(h.player));
        SocketCastPacket.send(2, true);
        // Pressing socket 2 while the off hand holds a spell book gives an action-bar message
        // instead of a cast; the matching release is sent after it.
        assertTrue(h.run("tick").contains("actionbar: That socket needs your left hand free."));
        SocketCastPacket.send(2, false);
    }

    @Test void rightClickSocketsNeedAStaffOrAFreeGripInTheOffHand() {
        memorize("blood_bolt", "blood_spray");
        h.run("hold main spell_book", "hold off spell_book", "tick");
        // With spell books in both hands, a right click yields neither an animation nor an
        // action-bar message; (?s) lets the pattern span lines.
        assertFalse(h.run("click right down", "tick").matches("(?s).*(anim|actionbar):.*"));
        h.run("click right up", "hold main air", "hold off academy_glintstone_staff", "tick");
        // A staff in the off hand with an empty main hand makes socket 2 cast with a left-hand
        // charge.
        assertTrue(h.run("click right down").contains("spew_charge_left"));
        h.run("click right up", "tick 40");
        // a melee spell in socket 1 leaves the right button to the weapon innate skill, unless modified
        memorize("gavel_of_haima", "blood_spray", "crimson_fan", "heal");
        h.run("hold off air", "hold main academy_glintstone_staff", "tick");
        assertFalse(h.run("click right down", "tick").contains("anim:"));
        h.run("click right up", "key socket_modifier down", "tick");
        assertTrue(h.run("click right down").contains("heal/launch_right"));
        h.run("click right up", "key socket_modifier up", "tick 40");
        // with hand sockets the right button casts socket 2, and Epic Fight's guard does not cancel that charge
        h.run("hold main air", "tick");
        memorize("gavel_of_haima", "blood_bolt");
        assertTrue(h.run("click right down", "tick 5").contains("throw_charge_right"));
        assertTrue(h.run("click right up", "tick 30").contains("throw_right"));
    }

    @Test void socketLockRules() {
        // A fresh item of the first staff in BKS_STAFFS, so no socket data is carried over from
        // the other tests.
        ItemStack s = new ItemStack(SpellItems.BKS_STAFFS.get(0).get());
        StaffSockets.setLocked(s, 2, "heal");
        // setLocked both writes heal and locks socket 2, so set refuses blood_bolt, returns false
        // and leaves heal in place.
        assertFalse(StaffSockets.set(s, 2, "blood_bolt"));
        assertEquals("heal", StaffSockets.spellId(s, 2));
        StaffSockets.unlock(s, 2);
        assertTrue(StaffSockets.set(s, 2, "blood_bolt"));
        StaffSockets.set(s, 3, "heal");
        // A Locked entry written as the int array {3} counts as a lock on socket 3.
        s.m_41783_().m_128385_("Locked", new int[]{3});
        assertTrue(StaffSockets.isLocked(s, 3));
        // Replacing it with the byte array {2} moves the lock to socket 2 alone, so both array
        // kinds are read.
        s.m_41783_().m_128382_("Locked", new byte[]{2});
        assertTrue(StaffSockets.isLocked(s, 2) && !StaffSockets.isLocked(s, 3));
        // a lock on an unknown spell does not hold, and is dropped when the socket is rewritten
        s.m_41783_().m_128469_("Sockets").m_128359_("2", "nope");
        assertTrue(StaffSockets.set(s, 2, "heal"));
        assertFalse(StaffSockets.isLocked(s, 2));
    }

    @Test void castingModeKeepsAPhantomGripThatCannotBeTossedDroppedOrSwapped() {
        // A spell book in the main hand and an empty off hand; two ticks later casting mode has
        // put the phantom grip in the off hand.
        h.run("hold main spell_book", "hold off air", "tick 2");
        ItemStack grip = h.player.m_21206_();
        assertTrue(grip.m_150930_(SpellItems.PHANTOM_GRIP.get()));
        // post returns true when the event is cancelled, so the grip's toss is vetoed.
        assertTrue(h.bus.post(new ItemTossEvent(new ItemEntity(h.level, 0, 64, 0, grip), h.player)));
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(h.level, 0, 64, 0, grip),
                new ItemEntity(h.level, 0, 64, 0, h.player.m_21205_())));
        // The drops list is edited in place: of the grip and the main-hand item, one entry is
        // left.
        h.bus.post(new LivingDropsEvent(h.player, h.player.m_269291_().m_269425_(), drops));
        assertEquals(1, drops.size());
        // While the spell book and the grip are held, a hand swap is cancelled.
        assertTrue(h.bus.post(new LivingSwapItemsEvent.Hands(h.player)));
        h.run("hold main academy_glintstone_staff");
        var swap = new LivingSwapItemsEvent.Hands(h.player);
        // With a staff in the main hand the swap goes ahead, but the item bound for the main hand
        // passes m_41619_.
        assertFalse(h.bus.post(swap));
        assertTrue(swap.getItemSwappedToMainHand().m_41619_());
    }
}
