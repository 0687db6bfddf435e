/*
 * Runs a conjured blade's life on the server. swing starts or restarts a ConjuredCombo bout, tries
 * to put a blade in the off hand and tells clients phase 0. Each server tick then walks the bouts,
 * sends the fade phase whenever it changes, and dissolves a bout whose time is up. PHASE holds the
 * last phase sent per player, so that packets go out only on a change.
 */
package com.bk.spellcraft.staff;

import com.bk.spellcraft.network.ConjurePacket;
import com.bk.spellcraft.registry.SpellItems;
import com.bk.spellcraft.spell.PhantomGrip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Conjured weapons: a forms staff's swing conjures its blade into a free off hand for the
 * combo ({@link ConjuredCombo}); the blade fades out over the combo's last ticks and dissolves
 * when it lapses or a spell is cast. Clients learn the form and phase through {@link ConjurePacket}.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class Conjure {
    private Conjure() {}

    /** The combo's last ticks, in which the blade fades through phases 1 to 4. */
    private static final int FADE = 8;
    /** Player UUID → the blade phase last sent. */
    private static final Map<UUID, Integer> PHASE = new HashMap<>();

    public static void swing(ServerPlayer player, int form) {
        ConjuredCombo.swing(player, StaffSockets.meleeSpell(player.m_21205_()), form);
        // Only an empty hand or a phantom is taken; a real off-hand item stays.
        PhantomGrip.gripWith(player, new ItemStack(SpellItems.CONJURED_BLADE.get()), ConjuredCombo.WINDOW);
        // Resets the phase to 0, so a bout that was mid-fade starts over unfaded and the next
        // change is sent.
        PHASE.put(player.m_20148_(), 0);
        ConjurePacket.send(player, form, 0);
    }

    /** Ends the combo and takes the conjured blade out of the off hand. */
    public static void dissolve(ServerPlayer player) {
        PHASE.remove(player.m_20148_());
        // The bout is ended first, and the packet goes out only if a bout was running, so
        // dissolving an idle player sends nothing. A conjured blade in the off hand is cleared
        // either way.
        boolean conjured = ConjuredCombo.end(player) != null;
        // Only the conjured blade item is cleared; any other off-hand item is left in place.
        if (player.m_21206_().m_150930_(SpellItems.CONJURED_BLADE.get())) {
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        }
        if (conjured) ConjurePacket.send(player, 0, 0);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        // Iterates over a copy because dissolve removes bouts from the live map, and changing a
        // HashMap while walking it would break the iteration.
        for (ConjuredCombo.Bout bout : List.copyOf(ConjuredCombo.bouts())) {
            ServerPlayer player = bout.player();
            long left = bout.until() - player.m_284548_().m_46467_();
            // At zero or fewer ticks left the bout dissolves. Otherwise the phase comes from the
            // ticks left: 7 left gives 1, 5 gives 2, 3 gives 3, and 2 gives 4.
            if (left <= 0) {
                dissolve(player);
                continue;
            }
            // 8 ticks left gives phase 1, the last tick phase 4.
            int phase = left > FADE ? 0 : 1 + (int) ((FADE - left) * 4 / FADE);
            Integer sent = PHASE.put(player.m_20148_(), phase);
            // Comparing the boxed Integer with an int unboxes it, so the check is by value.
            if (sent == null || sent != phase) ConjurePacket.send(player, bout.form(), phase);
        }
    }
}
