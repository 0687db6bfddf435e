package com.bk.spellcraft.client;

import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.memory.HandSockets;
import com.bk.spellcraft.registry.SpellAttributes;
import com.bk.spellcraft.spell.CastingMode;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.spell.Spells;
import com.bk.spellcraft.staff.StaffSockets;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The spell HUD, left of the hotbar, reading the client mirrors.
 * <ul>
 *   <li><b>Spell readout</b> — the casting mode, the selected spell, and the
 *       four sockets while casting is on.</li>
 *   <li><b>Own mana</b> — a slim bar right of the hotbar, drawn only when the
 *       player does not share an external pool and has spent some mana.</li>
 * </ul>
 */
public final class SpellHudOverlay implements IGuiOverlay {

    public static final SpellHudOverlay INSTANCE = new SpellHudOverlay();

    private SpellHudOverlay() {}

    /**
     * Formatted texts are cached and rebuilt only when the language, a key
     * binding or the shown values change.
     */
    private static Language textLanguage;
    private static Object modeKey;
    private static Object castKey;
    private static String keyName;

    /**
     * A language change clears every cached text. A new cast key binding rebuilds only the slot
     * line.
     */
    private static void refreshTextContext() {
        Language language = Language.m_128107_();
        if (language != textLanguage) {
            textLanguage = language;
            slotText = null;
            modeText = null;
            // Nulled so the cast key name is re-read in the new language.
            castKey = null;
            Arrays.fill(socketNames, null);
        }
        if (!Objects.equals(castKey, SpellKeys.CAST.getKey())) {
            castKey = SpellKeys.CAST.getKey();
            keyName = SpellKeys.CAST.m_90863_().getString();
            slotText = null;
        }
    }

    /* Palette. */
    private static final int TEXT_COLOR = 0xE8E6D8;

    private static final int DIM = 0x666666;

    /** Amber for a staff socket whose spell is locked. */
    private static final int LOCKED = 0xFFD060;

    /** The mana bar's empty rail and its fill. */
    private static final int BAR_BACK = 0xA0101018;

    private static final int BAR_FILL = 0xE0739FFF;

    /**
     * Labels for sockets 1 to 4, indexed by row 0 to 3.
     */
    private static final String[] KEYS = {"LMB", "RMB", "C+LMB", "C+RMB"};

    /** Cached socket rows, rebuilt only when the shown name changes. */
    private static final String[] socketNames = new String[StaffSockets.SOCKETS];

    private static final String[] socketTexts = new String[StaffSockets.SOCKETS];

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTicks, int sw, int sh) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        if (mc.f_91074_ == null || !mc.f_91074_.m_6084_()) return;

        drawReadout(mc, g, sw, sh);
        drawOwnManaBar(mc, g, sw, sh);
    }

    // ---- spell readout ---------------------------------------------------

    private static int lastMode = -1;
    private static int lastSelected = -1;
    private static int lastCount = -1;
    private static String modeText;
    private static String slotText;
    private static String selectedName;

    private static void drawReadout(Minecraft mc, GuiGraphics g, int sw, int sh) {
        // x is the right edge. Every line is right-aligned by subtracting its width.
        int x = sw / 2 - 95;
        boolean on = CastingMode.enabled(mc.f_91074_);
        // With casting on, the four socket rows below the slot line need 40 more pixels.
        int y = sh - 35 - (on ? 40 : 0);

        refreshTextContext();
        // 0 means off, 1 means on, and 2 means automatic, which shows the staff text.
        int mode = on ? (CastingMode.automatic(mc.f_91074_) ? 2 : 1) : 0;
        // Rebuilt when the mode or the casting-mode key binding changes.
        if (modeText == null || lastMode != mode || !Objects.equals(modeKey, SpellKeys.CASTING_MODE.getKey())) {
            lastMode = mode;
            modeKey = SpellKeys.CASTING_MODE.getKey();
            modeText = Component.m_237110_("hud.bks_spellcraft.casting_mode",
                SpellKeys.CASTING_MODE.m_90863_(),
                Component.m_237115_(mode == 2 ? "hud.bks_spellcraft.casting_mode.staff"
                    : on ? "hud.bks_spellcraft.casting_mode.on" : "hud.bks_spellcraft.casting_mode.off")).getString();
        }
        String line = modeText;
        g.m_280056_(mc.f_91062_, line, x - mc.f_91062_.m_92895_(line), y - 10,
            on ? TEXT_COLOR : DIM, true);

        String selectedId = ClientSpellState.selectedId();
        if (selectedId != null) {
            Spell selected = Spells.byId(selectedId);
            String name = selected == null ? selectedId : selected.displayName();
            int selectedIndex = ClientSpellState.selected();
            int slots = ClientSpellState.scrollCount();
            if (slotText == null || selectedIndex != lastSelected || slots != lastCount
                || !Objects.equals(name, selectedName)) {
                selectedName = name;
                lastSelected = selectedIndex;
                lastCount = slots;
                // selectedIndex is zero-based. For example, index 0 of 5 slots shows "1/5".
                slotText = keyName + "  " + name + "  " + (selectedIndex + 1) + "/" + slots;
            }
            String line2 = slotText;
            // With casting off, only the weapon art stays lit.
            boolean blocked = !on && !"weapon_art".equals(selectedId);
            g.m_280056_(mc.f_91062_, line2, x - mc.f_91062_.m_92895_(line2), y,
                blocked ? DIM : TEXT_COLOR, true);
        }

        // The four sockets: the casting staff's own sockets when it has
        // them, otherwise the hand sockets.
        ItemStack held = StaffSockets.castingStack(mc.f_91074_);
        boolean staffSlots = StaffSockets.hasSockets(held);
        // The sockets are drawn only while casting is on.
        if (!on) return;
        int row = 0;
        for (int socket = 1; socket <= StaffSockets.SOCKETS; socket++) {
            Spell in = staffSlots ? StaffSockets.spell(held, socket) : HandSockets.spell(mc.f_91074_, socket);
            // A socket the main-hand item doesn't accept shows the attack key.
            boolean swing = !HandSockets.acceptsSocket(mc.f_91074_.m_21205_(), socket);
            String name = swing ? Language.m_128107_().m_6834_("key.attack") : (in == null ? "-" : in.displayName());
            // The cache compares the name only. The locked colour is worked out every frame.
            if (!Objects.equals(socketNames[row], name)) {
                socketNames[row] = name;
                socketTexts[row] = KEYS[row] + "  " + name;
            }
            String line3 = socketTexts[row];
            // Amber marks a locked staff spell.
            int color = in == null ? DIM : staffSlots && StaffSockets.isLocked(held, socket) ? LOCKED : TEXT_COLOR;
            // Rows sit 10, 20, 30 and 40 pixels below the slot line.
            g.m_280056_(mc.f_91062_, line3, x - mc.f_91062_.m_92895_(line3), y + 10 * socket, color, true);
            row++;
        }
    }

    // ---- own mana bar ----------------------------------------------------

    private static void drawOwnManaBar(Minecraft mc, GuiGraphics g, int sw, int sh) {
        if (SpellMana.sharesExternalPool()) return;
        float cap = (float) mc.f_91074_.m_21133_(SpellAttributes.MAX_MANA.get());
        // A cap of zero or less shows no bar and keeps the fill from dividing by zero.
        if (cap <= 0.0f) return;
        // Mana is clamped to the cap so the fill never overruns the rail.
        float mana = Math.min(ClientSpellState.ownMana(), cap);
        if (mana >= cap) return; // hidden while full

        int barWidth = 60;
        int x = sw / 2 + 95;
        int y = sh - 34;
        g.m_280509_(x, y, x + barWidth, y + 3, BAR_BACK);
        // Example: 30 of 120 mana fills 60 * 0.25 = 15 pixels.
        g.m_280509_(x, y, x + (int) (barWidth * (mana / cap)), y + 3, BAR_FILL);
    }
}
