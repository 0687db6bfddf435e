/*
 * Registers the mod's items and creative tab under the bks_spellcraft namespace: a plain spell
 * book, a fixed list of staffs, two PhantomGripItem entries, and per-spell books added later by
 * registerBooks. The tab shows one book stack per spell except weapon_art, then every staff. BOOKS
 * maps spell ids to their book entries, so bookItem and book can resolve a spell's item and fall
 * back to SPELL_BOOK when there is no entry. registerBooks adds to ITEMS, so it has to run before
 * the registry entries are created.
 */
package com.bk.spellcraft.registry;

import com.bk.spellcraft.item.PhantomGripItem;
import com.bk.spellcraft.item.SpellBookItem;
import com.bk.spellcraft.item.StaffItem;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.Spells;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SpellItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "bks_spellcraft");
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "bks_spellcraft");
    public static final RegistryObject<Item> SPELL_BOOK =
            ITEMS.register("spell_book", () -> new SpellBookItem(new Item.Properties()));
    /**
     * Filled by the static block in the array's order, which is also the order in which the tab
     * lists the staffs.
     */
    public static final List<RegistryObject<Item>> BKS_STAFFS = new ArrayList<>();
    static {
        for (String id : new String[]{"academy_glintstone_staff", "albinauric_staff",
                "astrologers_staff", "azurs_glintstone_staff", "carian_glintblade_staff",
                "carian_glintstone_staff", "carian_regal_scepter", "crystal_staff",
                "demi_human_queens_staff", "diggers_staff", "gelmir_glintstone_staff",
                "lusats_glintstone_staff", "maternal_staff", "meteorite_staff",
                "prince_of_deaths_staff", "rotten_crystal_staff", "staff_of_loss",
                "staff_of_the_great_beyond", "staff_of_the_guilty"}) BKS_STAFFS.add(ITEMS.register(id,
                () -> new StaffItem(new Item.Properties(), false, null)));
    }
    public static final RegistryObject<Item> CONJURED_BLADE =
            ITEMS.register("conjured_blade",
                    () -> new PhantomGripItem(
                            new Item.Properties()));
    public static final RegistryObject<Item> PHANTOM_GRIP =
            ITEMS.register("phantom_grip",
                    () -> new PhantomGripItem(
                            new Item.Properties()));
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("main", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237113_("BK's SpellCraft"))
            .m_257737_(() -> {
                // With no spells the tab falls back to the plain book's m_7968_ stack; otherwise
                // it uses the first spell's book stack.
                var spell = Spells.all().stream().findFirst().orElse(null);
                return spell == null ? SPELL_BOOK.get().m_7968_() : book(spell);
            })
            .m_257501_((params, output) -> {
                // Spells.all() is read when this lambda runs, not at class load, so book(spell)
                // can find the entries that registerBooks added.
                for (var spell : Spells.all()) {
                    // Weapon arts get no spell book.
                    if ("weapon_art".equals(spell.id())) continue;
                    output.m_246342_(book(spell));
                }
                for (RegistryObject<Item> staff : BKS_STAFFS) output.m_246326_(staff.get());
            })
            .m_257652_());
    /**
     * Insertion-ordered, so allBookItems returns books in Spells.all() order; it stays empty until
     * registerBooks runs.
     */
    private static final Map<String, RegistryObject<Item>> BOOKS = new LinkedHashMap<>();

    public static void registerBooks() {
        // These two ids get book items but no BOOKS entry, so bookItem and allBookItems never
        // return them.
        for (String id : List.of("night_shard", "night_comet")) ITEMS.register(id + "_spell_book",
                () -> new SpellBookItem(new Item.Properties(), id));
        for (var spell : Spells.all()) {
            // Weapon arts get no spell book.
            if ("weapon_art".equals(spell.id())) continue;
            // Two spells sharing an id would register the same name twice; this throws before that
            // can happen.
            if (BOOKS.containsKey(spell.id())) throw new IllegalStateException("Duplicate spell book " + spell.id());
            BOOKS.put(spell.id(), ITEMS.register(spell.id() + "_spell_book",
                    () -> new SpellBookItem(new Item.Properties(), spell.id())));
        }
    }

    /**
     * Spells without an entry resolve to SPELL_BOOK, such as weapon_art or any spell looked up
     * before registerBooks.
     */
    public static Item bookItem(Spell spell) {
        var entry = BOOKS.get(spell.id());
        return entry == null ? SPELL_BOOK.get() : entry.get();
    }

    public static ItemStack book(Spell spell) { return SpellBookItem.of(spell, bookItem(spell)); }

    /**
     * SPELL_BOOK comes first, then each per-spell book; each get() needs the items to be
     * registered already.
     */
    public static Item[] allBookItems() {
        var result = new ArrayList<Item>();
        result.add(SPELL_BOOK.get());
        BOOKS.values().forEach(entry -> result.add(entry.get()));
        return result.toArray(Item[]::new);
    }
    private SpellItems() {}

    /**
     * Attaches both deferred registers to the mod bus so their entries are created when
     * registration fires.
     */
    public static void register(IEventBus modBus) { ITEMS.register(modBus); TABS.register(modBus); }
}
