package com.bk.spellcraft.staff;

import com.bk.spellcraft.memory.HandSockets;
import com.bk.spellcraft.spell.CastingMode;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.SpellControl;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Turns socket key presses into spell casts, each socket on its own channel. */
public final class StaffCasting {
    private StaffCasting() {}

    /**
     * Sockets 1 to 4 map to channels 101 to 104, so each socket's cast can be released on its own.
     */
    public static final int CHANNEL_BASE = 100;

    public static int channelOf(int socket) { return CHANNEL_BASE + socket; }

    /** Key event for {@code socket}: a press casts the socket's spell, a release ends the cast
     * on its channel. */
    public static void input(ServerPlayer player, int socket, boolean down) {
        // the casting stack's sockets, otherwise the hand sockets
        ItemStack staff = StaffSockets.castingStack(player);
        // Only sockets 1 to 4 exist; other numbers are dropped for both press and release.
        if (socket < 1 || socket > StaffSockets.SOCKETS) return;
        // Releases skip the mode, hand and spell checks, so a held cast still ends after casting
        // mode is switched off mid-hold.
        if (!down) {
            SpellControl.releaseFrom(player, channelOf(socket));
            return;
        }
        boolean socketed = StaffSockets.hasSockets(staff);
        if (!CastingMode.enabled(player) || !HandSockets.acceptsSocket(player.m_21205_(), socket)) return;
        // Sockets 2 and 4 (the right-click ones) need a staff or a free phantom grip in the off
        // hand.
        if (StaffSockets.needsFreeLeftHand(socket) && !StaffSockets.canUseRightClick(player)) {
            player.m_5661_(Component.m_237113_("That socket needs your left hand free."), true);
            return;
        }
        // A socketed casting stack reads its own sockets; otherwise the player's hand sockets are
        // used.
        Spell spell = socketed ? StaffSockets.spell(staff, socket) : HandSockets.spell(player, socket);
        if (spell == null) {
            // only a filled staff socket is reported; empty sockets stay silent
            if (socketed && StaffSockets.filled(staff, socket)) {
                player.m_5661_(Component.m_237113_("Unknown spell in socket " + socket + "."), true);
            }
            return;
        }
        if (spell.kind() == Spell.Kind.MELEE) {
            if (!socketed) {
                // melee spells are conjured from a staff
                player.m_5661_(
                        Component.m_237113_(spell.displayName() + " needs a staff to be conjured from."), true);
                return;
            }
            // a melee spell in socket 1 is swung through the regular attack
            if (socket == 1) return;
        }
        // Here the spell is known, the socket accepted, and a melee spell is neither in socket 1
        // nor cast without a staff.
        SpellControl.castSpell(player, spell, channelOf(socket));
    }
}
