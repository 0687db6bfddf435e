package com.bk.spellcraft.staff;

import com.bk.spellcraft.item.StaffItem;
import com.bk.spellcraft.registry.SpellTags;
import com.bk.spellcraft.spell.PhantomGrip;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.Spells;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The four spell sockets of staves and seals, stored in the stack's NBT as socket number →
 * spell id, with an optional list of locked sockets.
 */
public final class StaffSockets {
    private StaffSockets() {}

    public static final int SOCKETS = 4;
    public static final int LMB = 1, RMB = 2, MODIFIER_LMB = 3, MODIFIER_RMB = 4;

    public static final String SOCKETS_TAG = "Sockets";
    public static final String LOCKED_TAG = "Locked";

    /** The stack that casts: the main-hand one, or an off-hand staff when the main hand has no
     * sockets. */
    public static ItemStack castingStack(LivingEntity caster) {
        ItemStack main = caster.m_21205_();
        ItemStack off = caster.m_21206_();
        // Only a staff-tagged off hand is used; an off-hand seal never casts.
        if (!hasSockets(main) && off.m_204117_(SpellTags.STAVES)) return off;
        return main;
    }

    /** Whether casting comes from the left hand: the main hand has no sockets and the off hand
     * holds a staff, or a non-empty main hand pairs with a socketed or free phantom off hand. */
    public static boolean castsLeft(ItemStack main, ItemStack off) {
        return !hasSockets(main) && (off.m_204117_(SpellTags.STAVES)
                || !main.m_41619_() && (hasSockets(off) || PhantomGrip.free(off)));
    }

    /** Whether the right-click sockets may be used: a staff or a free phantom grip in the
     *  off-hand. */
    public static boolean canUseRightClick(Player player) {
        return player.m_21206_().m_204117_(SpellTags.STAVES)
                || PhantomGrip.free(player.m_21206_());
    }

    /** Staves and seals carry sockets. */
    public static boolean hasSockets(ItemStack stack) {
        // An empty stack never has sockets, whatever its tags.
        return !stack.m_41619_()
                && (stack.m_204117_(SpellTags.STAVES)
                || stack.m_204117_(SpellTags.SEALS));
    }

    /** The socket's spell id, or "" when empty or unknown. */
    public static String spellId(ItemStack stack, int socket) {
        // Out-of-range sockets and stacks without NBT read as empty.
        if (stack.m_41619_() || socket < 1 || socket > SOCKETS || !stack.m_41782_()) return "";
        CompoundTag root = stack.m_41783_();
        if (root == null || !root.m_128425_(SOCKETS_TAG, 10)) return "";
        String id = root.m_128469_(SOCKETS_TAG).m_128461_(Integer.toString(socket));
        // Ids that no longer resolve to a spell read as empty, so callers treat them like empty
        // sockets.
        return Spells.byId(id) == null ? "" : id;
    }

    public static Spell spell(ItemStack stack, int socket) {
        String id = spellId(stack, socket);
        return id.isEmpty() ? null : Spells.byId(id);
    }

    public static boolean filled(ItemStack stack, int socket) {
        return !spellId(stack, socket).isEmpty();
    }

    /**
     * Writes {@code spellId} into a socket, or clears it when null or empty. Locked sockets are
     * left alone; a socket that held an unknown spell loses its lock.
     */
    public static boolean set(ItemStack stack, int socket, String spellId) {
        // isLocked is false for empty or unknown sockets, so those can be written even when listed
        // as locked.
        if (stack.m_41619_() || socket < 1 || socket > SOCKETS || isLocked(stack, socket)) return false;
        CompoundTag root = stack.m_41784_();
        CompoundTag sockets = root.m_128469_(SOCKETS_TAG);
        String oldId = sockets.m_128461_(Integer.toString(socket));
        // A stale lock on an unknown spell is dropped so it does not carry over to the new spell.
        if (!oldId.isEmpty() && Spells.byId(oldId) == null) unlock(stack, socket);
        if (spellId == null || spellId.isEmpty()) {
            sockets.m_128473_(Integer.toString(socket));
        } else {
            sockets.m_128359_(Integer.toString(socket), spellId);
        }
        // The sockets compound is written back or removed, so clearing the last socket leaves no
        // empty tag.
        if (sockets.m_128456_()) root.m_128473_(SOCKETS_TAG);
        else root.m_128365_(SOCKETS_TAG, sockets);
        return true;
    }

    /** Writes a socket regardless of its lock, then locks it. */
    public static void setLocked(ItemStack stack, int socket, String spellId) {
        if (stack.m_41619_() || socket < 1 || socket > SOCKETS) return;
        // Unlocking first is required because set refuses locked sockets.
        unlock(stack, socket);
        set(stack, socket, spellId);
        lock(stack, socket);
    }

    /** Reads the locked sockets as a list of ints; int-array (11) and byte-array (7) forms are
     *  accepted too, otherwise an int list (3) is read. */
    static ListTag readLockedSockets(CompoundTag root) {
        // Array forms are converted into a new int list.
        if (root.m_128425_(LOCKED_TAG, 11)) {
            ListTag locked = new ListTag();
            for (int socket : root.m_128465_(LOCKED_TAG)) {
                locked.add(IntTag.m_128679_(socket));
            }
            return locked;
        }
        if (root.m_128425_(LOCKED_TAG, 7)) {
            ListTag locked = new ListTag();
            for (byte socket : root.m_128463_(LOCKED_TAG)) {
                locked.add(IntTag.m_128679_(socket));
            }
            return locked;
        }
        // Any other stored form yields the list read as int entries.
        return root.m_128437_(LOCKED_TAG, 3);
    }

    /** Whether a filled socket is locked; empty sockets never are. */
    public static boolean isLocked(ItemStack stack, int socket) {
        // Emptiness is checked first, so a socket without a known spell is never locked.
        if (spellId(stack, socket).isEmpty()) return false;
        if (stack.m_41619_() || !stack.m_41782_()) return false;
        CompoundTag root = stack.m_41783_();
        // Only the list form and the two array forms count as a lock entry.
        if (root == null || !(root.m_128425_(LOCKED_TAG, 9)
                || root.m_128425_(LOCKED_TAG, 11)
                || root.m_128425_(LOCKED_TAG, 7))) return false;
        ListTag locked = readLockedSockets(root);
        for (int i = 0; i < locked.size(); i++) if (locked.m_128763_(i) == socket) return true;
        return false;
    }

    public static void lock(ItemStack stack, int socket) {
        // An already-locked filled socket is not added twice.
        if (stack.m_41619_() || isLocked(stack, socket)) return;
        CompoundTag root = stack.m_41784_();
        ListTag locked = readLockedSockets(root);
        locked.add(IntTag.m_128679_(socket));
        // Writing back replaces any array form with an int list.
        root.m_128365_(LOCKED_TAG, locked);
    }

    public static void unlock(ItemStack stack, int socket) {
        if (stack.m_41619_() || !stack.m_41782_()) return;
        CompoundTag root = stack.m_41783_();
        if (root == null || !(root.m_128425_(LOCKED_TAG, 9)
                || root.m_128425_(LOCKED_TAG, 11)
                || root.m_128425_(LOCKED_TAG, 7))) return;
        ListTag locked = readLockedSockets(root);
        // Entries from array forms are IntTags after readLockedSockets, so they match here too.
        locked.removeIf(tag -> tag instanceof IntTag it && it.m_7047_() == socket);
        // The tag is removed once no locks remain.
        if (locked.isEmpty()) root.m_128473_(LOCKED_TAG);
        else root.m_128365_(LOCKED_TAG, locked);
    }

    /** Whether {@code spell} may go into {@code socket} of {@code staff}: the stack must have
     * sockets, and a staff item must allow the spell. */
    public static boolean fits(ItemStack staff, int socket, Spell spell) {
        if (spell == null || socket < 1 || socket > SOCKETS || !hasSockets(staff)) return false;
        // Socketed stacks that are not StaffItems accept any spell.
        if (staff.m_41720_() instanceof StaffItem host && !host.allows(spell)) return false;
        return true;
    }

    /** The melee spell in a stack's first socket, or null when it holds none. */
    public static Spell meleeSpell(ItemStack stack) {
        // Only socket 1 (LMB) holds the melee spell; melee spells elsewhere are ignored here.
        Spell art = spell(stack, LMB);
        return art != null && art.kind() == Spell.Kind.MELEE ? art : null;
    }

    /** Whether {@code socket} is a right-click socket, which needs a free left hand. */
    public static boolean needsFreeLeftHand(int socket) {
        return socket == RMB || socket == MODIFIER_RMB;
    }
}
