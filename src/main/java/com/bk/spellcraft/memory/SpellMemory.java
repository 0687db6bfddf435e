/*
 * Holds one player's learned spells, the ordered memorized slots, five quick-bind ids and a
 * selection index. It keeps them consistent: unslotting or forgetting a spell clears its quick
 * binds, and a bind must name a memorized spell. Each mutator returns whether it changed anything.
 * save and load use the same four NBT keys, and load replaces all state.
 */
package com.bk.spellcraft.memory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * One player's spell memory: the learned spells, the memorized slots in order, the cast-key
 * selection and the five quick binds ("" when unbound). Which slots count is {@link SlotRules}'.
 */
public final class SpellMemory {
    public static final int QUICK = 5;

    /**
     * Keeps insertion order and ignores duplicates.
     */
    private final Set<String> learned = new LinkedHashSet<>();
    /**
     * Holds no duplicates, because slot() refuses an id that is already present.
     */
    private final List<String> slots = new ArrayList<>();
    /**
     * Never holds null; an empty string marks an unbound key.
     */
    private final String[] quick = emptyQuick();
    /**
     * Not bounded here.
     */
    private int selected;

    private static String[] emptyQuick() {
        String[] binds = new String[QUICK];
        Arrays.fill(binds, "");
        return binds;
    }

    public Collection<String> learned() { return Collections.unmodifiableCollection(learned); }

    public List<String> slots() { return Collections.unmodifiableList(slots); }

    /**
     * Returns a fresh immutable copy of the binds on each call.
     */
    public List<String> quick() { return List.of(quick); }

    /** Index into the scroll entries; callers wrap it with floorMod. */
    public int selected() { return selected; }

    /**
     * True only for an id that was not already learned.
     */
    public boolean learn(String id) { return learned.add(id); }

    /** A forgotten spell also leaves its slot and quick binds. */
    public boolean forget(String id) {
        // Unslotting also clears the spell's binds, since unslot calls unbind.
        if (!learned.remove(id)) return false;
        unslot(id);
        return true;
    }

    /**
     * Does not check learned, so an id can be slotted without having been learned.
     */
    public boolean slot(String id) { return !slots.contains(id) && slots.add(id); }

    public boolean unslot(String id) {
        if (!slots.remove(id)) return false;
        unbind(id);
        return true;
    }

    private void unbind(String id) {
        for (int i = 0; i < QUICK; i++) if (quick[i].equals(id)) quick[i] = "";
    }

    /** Moves a memorized spell by delta places; false when it is not memorized or would leave the list. */
    public boolean move(String id, int delta) {
        int from = slots.indexOf(id);
        int to = from + delta;
        if (from < 0 || delta == 0 || to < 0 || to >= slots.size()) return false;
        // Removes, then inserts at the target index: moving the first of [a, b, c] by 2 gives [b,
        // c, a].
        slots.add(to, slots.remove(from));
        return true;
    }

    /** Binds quick key index (0-4) to a memorized spell, or unbinds it with "". A spell has one quick key at most. */
    public boolean bind(int index, String id) {
        // Refuses an out-of-range index, an id that is not memorized, or a key that already holds
        // this id. An empty id skips the slot check.
        if (index < 0 || index >= QUICK || !id.isEmpty() && !slots.contains(id) || quick[index].equals(id)) return false;
        // Clears the spell's other key first, which keeps at most one key per spell: binding a
        // spell held on key 0 to key 3 leaves key 0 empty.
        if (!id.isEmpty()) unbind(id);
        quick[index] = id;
        return true;
    }

    public boolean select(int index) {
        // No range check is made; selected may hold any int, and callers wrap it.
        if (selected == index) return false;
        selected = index;
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Learned", strings(learned));
        tag.m_128365_("Slots", strings(slots));
        tag.m_128365_("Quick", strings(Arrays.asList(quick)));
        tag.m_128405_("Selected", selected);
        return tag;
    }

    public void load(CompoundTag tag) {
        learned.clear();
        // 8 is the NBT string tag type, so entries of other types are not read.
        learned.addAll(strings(tag.m_128437_("Learned", 8)));
        slots.clear();
        slots.addAll(strings(tag.m_128437_("Slots", 8)));
        Arrays.fill(quick, "");
        List<String> binds = strings(tag.m_128437_("Quick", 8));
        // Saved binds beyond five are dropped and missing ones stay empty. load does not recheck
        // that binds still name memorized slots.
        for (int i = 0; i < Math.min(QUICK, binds.size()); i++) quick[i] = binds.get(i);
        // A missing key reads as 0.
        selected = tag.m_128451_("Selected");
    }

    private static ListTag strings(Collection<String> values) {
        ListTag list = new ListTag();
        for (String value : values) list.add(StringTag.m_129297_(value));
        return list;
    }

    private static List<String> strings(ListTag list) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) values.add(list.m_128778_(i));
        return values;
    }
}
