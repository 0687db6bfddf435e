package com.bk.spellcraft.spell;

import com.bk.spellcraft.registry.SpellItems;
import com.bk.spellcraft.registry.SpellTags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingSwapItemsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fills a free off-hand with a phantom item for a limited time, or for as long as the casting mode
 * is held. Phantom items can't be tossed, dropped or swapped away.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class PhantomGrip {
    /**
     * Holds the player so the tick handler needs no lookup. until is a game time in ticks.
     */
    private record Grip(ServerPlayer player, long until) {
    }

    private static final Map<UUID, Grip> ACTIVE = new HashMap<>();
    /** Players holding the casting mode. See {@link CastingMode}. */
    private static final Set<UUID> MODE = new HashSet<>();

    private PhantomGrip() {
    }

    public static boolean isPhantom(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_150930_(SpellItems.PHANTOM_GRIP.get())
                || stack.m_150930_(SpellItems.CONJURED_BLADE.get()));
    }

    /** May this hand be claimed for the duration: nothing in it, or a grip already there. */
    public static boolean free(ItemStack stack) {
        return stack.m_41619_() || isPhantom(stack);
    }

    /**
     * Puts a copy of the given stack in a free off-hand for the given ticks. False if the off-hand
     * holds something else.
     */
    public static boolean gripWith(ServerPlayer player, ItemStack stack, int ticks) {
        ItemStack off = player.m_21206_();
        if (!free(off)) return false;
        long until = player.m_284548_().m_46467_() + ticks;
        // Merging keeps the later expiry, so a shorter grip never cuts a longer one short.
        ACTIVE.merge(player.m_20148_(), new Grip(player, until),
                (a, b) -> new Grip(player, Math.max(a.until(), b.until())));
        // An off-hand already holding the same item is left as is; otherwise a copy is put in.
        if (off.m_41619_() || !off.m_150930_(stack.m_41720_()))
            player.m_21008_(InteractionHand.OFF_HAND, stack.m_41777_());
        return true;
    }

    /** True while the casting mode is held or a grip is still within its time. */
    public static boolean active(ServerPlayer player) {
        var grip = ACTIVE.get(player.m_20148_());
        return (MODE.contains(player.m_20148_()) && CastingMode.enabled(player))
                || (grip != null && player.m_284548_().m_46467_() < grip.until());
    }

    /**
     * True only when a fresh phantom was placed. If a phantom was already held, the timer is still
     * extended but the result is false.
     */
    public static boolean grip(ServerPlayer player, int ticks) {
        ItemStack off = player.m_21206_();
        if (!off.m_41619_() && !isPhantom(off)) return false;
        long until = player.m_284548_().m_46467_() + ticks;
        ACTIVE.merge(player.m_20148_(), new Grip(player, until),
                (a, b) -> new Grip(player, Math.max(a.until(), b.until())));
        if (off.m_41619_()) {
            player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(SpellItems.PHANTOM_GRIP.get()));
            return true;
        }
        return false;
    }

    /** Renews a grip already held. */
    public static void extend(ServerPlayer player, int ticks) {
        // Never starts a grip; it only renews an existing one.
        if (ACTIVE.containsKey(player.m_20148_())) grip(player, ticks);
    }

    /** The player has raised the casting mode: hold the grip for as long as they keep it. */
    public static void holdMode(ServerPlayer player) {
        MODE.add(player.m_20148_());
        // A conjured blade is left in hand. Otherwise a 3-tick grip starts, which the tick handler
        // renews while the mode holds.
        if (!player.m_21206_().m_150930_(SpellItems.CONJURED_BLADE.get())) grip(player, 3);
    }

    /** Ends the casting mode and releases the grip, if the mode was held. */
    public static void endMode(ServerPlayer player) {
        if (MODE.remove(player.m_20148_())) forceRelease(player);
    }

    /** Keeps a short phantom grip while the casting mode is held, otherwise releases the grip. */
    public static void release(ServerPlayer player) {
        if (MODE.contains(player.m_20148_()) && CastingMode.enabled(player))
            gripWith(player, new ItemStack(SpellItems.PHANTOM_GRIP.get()), 3);
        else
            forceRelease(player);
    }

    private static void forceRelease(ServerPlayer player) {
        MODE.remove(player.m_20148_());
        ACTIVE.remove(player.m_20148_());
        clearHand(player);
    }

    /** Clears the hand only when it still holds our own grip. */
    private static void clearHand(ServerPlayer player) {
        // Never removes a real item the player has put in the off-hand.
        if (isPhantom(player.m_21206_()))
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick at END, and skips all work when nothing is held.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Grip>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Grip grip = entry.getValue();
            ServerPlayer player = grip.player();
            // A removed or dead player is dropped without touching the hand; drops are filtered
            // separately.
            if (player.m_213877_() || !player.m_6084_()) {
                MODE.remove(player.m_20148_());
                it.remove();
                continue;
            }
            if (player.m_284548_().m_46467_() >= grip.until()) {
                if (MODE.contains(player.m_20148_()) && CastingMode.enabled(player)) {
                    // The mode is still held: renew the grip and restore the phantom if the hand is free.
                    entry.setValue(new Grip(player, player.m_284548_().m_46467_() + 3L));
                    // free() plus the type check matches an empty hand or a conjured blade; the
                    // conjured blade is replaced by a phantom grip.
                    if (free(player.m_21206_()) && !player.m_21206_().m_150930_(SpellItems.PHANTOM_GRIP.get()))
                        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(SpellItems.PHANTOM_GRIP.get()));
                    continue;
                }
                it.remove();
                clearHand(player);
                continue;
            }
            // Within the grip's time: refill an emptied off-hand.
            if (player.m_21206_().m_41619_())
                player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(SpellItems.PHANTOM_GRIP.get()));
        }
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        if (isPhantom(event.getEntity().m_32055_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Phantom items never land as death drops.
        event.getDrops().removeIf(it -> isPhantom(it.m_32055_()));
    }

    /**
     * A phantom never trades hands. Swapping a staff onto it just clears it from the main hand;
     * any other swap involving a phantom is cancelled.
     */
    @SubscribeEvent
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        if (isPhantom(event.getItemSwappedToMainHand()) && event.getItemSwappedToOffHand().m_204117_(SpellTags.STAVES)) {
            // The staff still moves to the off-hand, while the main hand gets empty instead of the
            // phantom.
            event.setItemSwappedToMainHand(ItemStack.f_41583_);
            return;
        }
        if (isPhantom(event.getItemSwappedToMainHand()) || isPhantom(event.getItemSwappedToOffHand())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Clears the state and the phantom in hand, so a kept inventory carries none to the respawn.
        if (event.getEntity() instanceof ServerPlayer player) forceRelease(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) forceRelease(player);
    }
}
