/*
 * Builds a two-column screen from the client spell state: the left column lists learned spells in
 * per-school rows, each spell a button that sends SlotPacket with true and its id. The right
 * column lists memory slots up to capacity, each a button that sends SlotPacket with false and the
 * slot's id. m_7856_ recomputes everything from scratch, filling the labels, icons and
 * visibleSlots lists that drawing and slotAt read later. Each column pages on its own, and the
 * pager buttons change a page field and call m_232761_. Clicks and number keys over a slot row
 * send move, slot and quick-bind packets, and each tick rebuilds the screen when the state
 * revision changes.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.memory.SpellMemory;
import com.bk.spellcraft.network.MoveSlotPacket;
import com.bk.spellcraft.network.QuickBindPacket;
import com.bk.spellcraft.network.SlotPacket;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.SpellLore;
import com.bk.spellcraft.spell.Spells;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/** Screen for memorizing learned spells into slots and binding memorized slots to quick keys. */
public final class SpellMenuScreen extends Screen {
    /**
     * Key hints for the first four slot rows; slots at index four and above show "V" instead.
     */
    private static final String[] KEYS = {"LMB", "RMB", "C+LMB", "C+RMB"};
    /**
     * Pixel pitch of one spell button; buttons are CELL - 2 wide, which leaves a 2 px gap.
     */
    private static final int CELL = 24;
    /**
     * Height of one school row: 10 px for the school label, then the spell buttons.
     */
    private static final int SCHOOL_ROW = 38;
    /**
     * Height of one slot row; slotAt divides by this same value, so it must match the layout.
     */
    private static final int SLOT_ROW = 20;
    private static final int TOP = 36;

    private final List<Icon> icons = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    /**
     * Spell ids of the rows on the current slot page, in row order, with "" for an unfilled slot;
     * slotAt indexes it by page-relative row.
     */
    private final List<String> visibleSlots = new ArrayList<>();
    /**
     * State revision seen at the last layout; m_86600_ compares it to detect changes.
     */
    private int revision;
    /**
     * Both page fields survive rebuilds and are clamped back into range on every layout.
     */
    private int schoolPage;
    private int slotPage;
    private int left;
    private int right;
    private int rightWidth;
    private int slotRows;

    public SpellMenuScreen() { super(Component.m_237113_("Spell Memory")); }

    @Override protected void m_7856_() {
        revision = ClientSpellState.revision();
        icons.clear(); labels.clear(); visibleSlots.clear();
        // Caps the layout at 500 px with 6 px side margins; for a 400 px screen width is 388, left
        // 6, rightWidth 174, right 220, and columns (220 - 6 - 8) / 24 = 8.
        int width = Math.min(500, this.f_96543_ - 12);
        left = (this.f_96543_ - width) / 2;
        rightWidth = Math.min(174, width / 2);
        right = left + width - rightWidth;
        int columns = Math.max(1, (right - left - 8) / CELL);
        // 31 px are kept below the rows for the pager; a 240 px screen gives (240 - 36 - 31) / 38
        // = 4 school rows and 173 / 20 = 8 slot rows.
        int rows = Math.max(1, (this.f_96544_ - TOP - 31) / SCHOOL_ROW);
        slotRows = Math.max(1, (this.f_96544_ - TOP - 31) / SLOT_ROW);

        List<String> slots = ClientSpellState.slots();
        int capacity = ClientSpellState.capacity();
        // Ids that Spells.byId cannot resolve are dropped; the rest are sorted by tier, then by
        // display name.
        List<Spell> spells = ClientSpellState.learned().stream().map(Spells::byId)
                .filter(Objects::nonNull).sorted(Comparator.comparing(Spell::tier).thenComparing(Spell::displayName)).toList();
        List<SchoolRow> grouped = new ArrayList<>();
        // Each school's spells are cut into rows of at most columns spells, so 10 spells with 8
        // columns give rows of 8 and 2; schools with nothing learned add no row.
        for (SpellLore.School school : SpellLore.School.values()) {
            List<Spell> schoolSpells = spells.stream().filter(spell -> spell.school() == school).toList();
            for (int offset = 0; offset < schoolSpells.size(); offset += columns)
                grouped.add(new SchoolRow(school, schoolSpells.subList(offset,
                        Math.min(schoolSpells.size(), offset + columns))));
        }
        // Ceiling division with a floor of one page, so 9 rows at 4 per page give 3 pages and an
        // empty list still gives 1.
        int pages = Math.max(1, (grouped.size() + rows - 1) / rows);
        schoolPage = Math.min(schoolPage, pages - 1);
        for (int index = schoolPage * rows; index < Math.min(grouped.size(), (schoolPage + 1) * rows); index++) {
            SchoolRow row = grouped.get(index);
            int y = TOP + (index % rows) * SCHOOL_ROW;
            // A school label goes on the first row of a page or where the school changes, so a
            // school running onto a new page repeats its label.
            if (index % rows == 0 || row.school != grouped.get(index - 1).school)
                labels.add(new Label(row.school.label(), left, y, row.school.color()));
            for (int column = 0; column < row.spells.size(); column++) {
                Spell spell = row.spells.get(column);
                int x = left + column * CELL;
                MutableComponent tip = Component.m_237113_(spell.displayName());
                Button button = Button.m_253074_(Component.m_237119_(), pressed -> SlotPacket.send(true, spell.id()))
                        .m_252778_(unused -> tip)
                        .m_257505_(Tooltip.m_257550_(tip)).m_252987_(x, y + 10, CELL - 2, CELL - 2).m_253136_();
                // The button stays inactive when the spell already sits in a slot or every slot is
                // filled.
                button.f_93623_ = !slots.contains(spell.id()) && slots.size() < capacity;
                m_142416_(button);
                icon(spell.id(), x + 3, y + 13);
            }
        }
        if (grouped.isEmpty()) labels.add(new Label("No spells learned", left, TOP + 5, 0x9B9B91));
        pager(left, TOP + rows * SCHOOL_ROW, schoolPage, pages, true);

        // Slot pages count capacity rather than filled slots, so unfilled slots still get rows.
        int slotPages = Math.max(1, (capacity + slotRows - 1) / slotRows);
        slotPage = Math.min(slotPage, slotPages - 1);
        for (int index = slotPage * slotRows; index < Math.min(capacity, (slotPage + 1) * slotRows); index++) {
            int y = TOP + (index % slotRows) * SLOT_ROW;
            String key = index < KEYS.length ? KEYS[index] : "V";
            // Rows past the filled slots get an empty id; when byId finds no spell, the row shows
            // a dash, its button stays inactive and no icon is added.
            String id = index < slots.size() ? slots.get(index) : "";
            Spell spell = Spells.byId(id);
            String label = spell == null ? "—" : spell.displayName();
            // Position of this id in the quick list, shown one-based, so index 0 reads "[Q1]"; -1
            // hides the tag.
            int quick = id.isEmpty() ? -1 : ClientSpellState.quick().indexOf(id);
            String full = key + "  " + label + (quick >= 0 ? "  [Q" + (quick + 1) + "]" : "");
            MutableComponent tip = Component.m_237113_(full);
            // The visible text goes through the font with a width of rightWidth - 28, while the
            // tooltip keeps the full string; the button starts 20 px in, leaving room for the
            // icon.
            Button button = Button.m_253074_(Component.m_237113_(f_96547_.m_92834_(full, rightWidth - 28)),
                            pressed -> SlotPacket.send(false, id))
                    .m_252778_(unused -> tip)
                    .m_257505_(Tooltip.m_257550_(tip)).m_252987_(right + 20, y, rightWidth - 20, 19).m_253136_();
            button.f_93623_ = spell != null;
            m_142416_(button);
            // Added in row order, so index 0 is the first row on this page, matching slotAt's row
            // arithmetic.
            visibleSlots.add(id);
            if (spell != null) icon(id, right + 1, y + 1);
        }
        pager(right, TOP + slotRows * SLOT_ROW, slotPage, slotPages, false);
    }

    private void icon(String id, int x, int y) {
        // The texture path is built directly from the spell id.
        icons.add(new Icon(new ResourceLocation("bks_spellcraft", "textures/gui/spells/" + id + ".png"), x, y));
    }

    /**
     * Adds "<" and ">" buttons at x and x + 53 plus a page counter between them, or nothing when
     * there is a single page. Each button is active only when stepping stays within 0..pages - 1;
     * pressing it changes the chosen page field and rebuilds.
     */
    private void pager(int x, int y, int page, int pages, boolean schools) {
        if (pages < 2) return;
        for (int direction : new int[]{-1, 1}) {
            Button button = Button.m_253074_(Component.m_237113_(direction < 0 ? "<" : ">"),
                            ignored -> { if (schools) schoolPage += direction; else slotPage += direction; m_232761_(); })
                    .m_252987_(x + (direction < 0 ? 0 : 53), y, 19, 17).m_253136_();
            button.f_93623_ = page + direction >= 0 && page + direction < pages;
            m_142416_(button);
        }
        labels.add(new Label((page + 1) + "/" + pages, x + CELL, y + 4, 0xAAA99C));
    }

    /**
     * Returns "" outside the slot column, below the last row on the page, on an unfilled slot, or
     * in the 1 px gap under each 19 px button; for example TOP + 25 maps to row 1, while TOP + 39
     * falls in row 1's gap.
     */
    private String slotAt(double x, double y) {
        if (x < right || x >= right + rightWidth || y < TOP) return "";
        int index = (int) ((y - TOP) / SLOT_ROW);
        return index >= visibleSlots.size() || (y - TOP) % SLOT_ROW >= SLOT_ROW - 1 ? "" : visibleSlots.get(index);
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        String slot = slotAt(mouseX, mouseY);
        if (!slot.isEmpty()) {
            // Right-clicking a filled slot row sends MoveSlotPacket with +1 when m_96638_ is true,
            // otherwise -1.
            if (button == 1) { MoveSlotPacket.send(slot, m_96638_() ? 1 : -1); return true; }
            // A left click in the 20 px icon strip left of the button sends what the button would;
            // clicks on the button itself fall through to super.
            if (button == 0 && mouseX < right + 20) { SlotPacket.send(false, slot); return true; }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        // GLFW number-key codes are consecutive, so key 1 maps to quick index 0, key 2 to index 1,
        // and so on.
        int quick = key - GLFW.GLFW_KEY_1;
        if (quick >= 0 && quick < SpellMemory.QUICK && f_96541_ != null) {
            Window window = f_96541_.m_91268_();
            // Scales the raw cursor from window pixels into screen coordinates; with a 1920 px
            // window and a 480 px screen, cursor x 960 becomes 240.
            double x = f_96541_.f_91067_.m_91589_() * f_96543_ / window.m_85443_();
            double y = f_96541_.f_91067_.m_91594_() * f_96544_ / window.m_85444_();
            String slot = slotAt(x, y);
            if (!slot.isEmpty()) {
                List<String> current = ClientSpellState.quick();
                // Pressing the number already bound to this slot sends "" to clear that quick
                // binding; otherwise it binds the slot's spell.
                QuickBindPacket.send(quick, quick < current.size() && slot.equals(current.get(quick)) ? "" : slot);
                return true;
            }
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override public void m_86600_() { if (ClientSpellState.revision() != revision) m_232761_(); }
    @Override public boolean m_7043_() { return false; }

    /**
     * Labels and icons are drawn after super, so they sit on top of the buttons; each icon blits
     * the whole 16x16 texture.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 5, 0xE8E6D8);
        graphics.m_280056_(f_96547_, "Learned", left, TOP - 15, 0xA0C0E8, true);
        graphics.m_280056_(f_96547_, "Memorized  " + ClientSpellState.slots().size() + "/"
                + ClientSpellState.capacity(), right, TOP - 15, 0xA0C0E8, true);
        for (Label label : labels) graphics.m_280056_(f_96547_, label.text, label.x, label.y, label.color, true);
        for (Icon icon : icons)
            graphics.m_280163_(icon.texture, icon.x, icon.y, 0, 0, 16, 16, 16, 16);
    }

    private record Label(String text, int x, int y, int color) {}
    private record Icon(ResourceLocation texture, int x, int y) {}
    /**
     * One visual row: a school and at most columns of its spells.
     */
    private record SchoolRow(SpellLore.School school, List<Spell> spells) {}
}
