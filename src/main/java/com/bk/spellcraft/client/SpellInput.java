/*
 * Turns spell key and mouse input into cast, quick-cast, casting-mode and cycle packets on the
 * client. Input events record each change of the cast and quick keys in an Edges queue.
 * onClientTick then replays each queue through pollEdges as press and release packets, so a tap
 * that starts and ends within one tick still sends both. Static flags track, for each key, whether
 * a press was sent without its release. When input is blocked, or the player or level changes,
 * that owed release is still delivered before state is re-seeded.
 */
package com.bk.spellcraft.client;

import com.bk.spellcraft.network.CastPacket;
import com.bk.spellcraft.network.CastingModePacket;
import com.bk.spellcraft.network.CyclePacket;
import com.bk.spellcraft.network.QuickCastPacket;
import com.bk.spellcraft.spell.CastingMode;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class SpellInput {
    /**
     * Last edge value pollEdges processed for the cast key, compared against the next edge to
     * detect a fresh press.
     */
    private static boolean castWasDown;
    /**
     * True between a sent cast press and its release; releaseAndDrain and Edges.blocked read it to
     * owe a release.
     */
    private static boolean castSent;
    /**
     * Per-slot counterparts of castWasDown and castSent, sized by SpellKeys.QUICK.
     */
    private static final boolean[] quickWasDown = new boolean[SpellKeys.QUICK.length];
    private static final boolean[] quickSent = new boolean[SpellKeys.QUICK.length];
    /**
     * Set when the first press after an owner change is the menu or mode key; claimInputOwner has
     * just run drainClicks on those keys, so the next tick acts on these flags instead.
     */
    private static boolean firstMenuClick;
    private static boolean firstModeClick;
    private static final Edges castEdges = new Edges();
    private static final Edges[] quickEdges = createQuickEdges();
    /**
     * Compared by reference, so any new player or level instance, including a switch to or from
     * null, counts as a change of owner.
     */
    private static Player inputPlayer;
    private static ClientLevel inputLevel;

    // Queue of key state changes observed between ticks, so short taps are not lost.
    private static final class Edges {
        /**
         * Holds at most 64 changes; once full, later changes overwrite the last slot, so the queue
         * still ends with the newest state.
         */
        final boolean[] values = new boolean[64];
        int count;
        /**
         * Last state recorded, used to drop repeats.
         */
        boolean observed;
        /**
         * Set when an input event captured this key since the last poll; pollEdges then skips its
         * synthetic tap.
         */
        boolean event;

        void reset(boolean down) {
            count = 0;
            observed = down;
            event = false;
        }

        /**
         * Records only changes: with observed false, state(true) appends true, and a second
         * state(true) appends nothing.
         */
        void state(boolean down) {
            if (down == observed) return;
            observed = down;
            if (count < values.length) values[count++] = down;
            else values[values.length - 1] = down;
        }

        void capture(boolean down) {
            event = true;
            state(down);
        }

        // Input is blocked: forget queued edges, but queue a release if a press was already sent.
        void blocked(boolean down, boolean sent) {
            reset(down);
            event = true;
            // observed equals the live state after reset, so pollEdges' own state(down) adds
            // nothing while the key stays put, and the queue holds just this release.
            if (sent) {
                values[0] = false;
                count = 1;
            }
        }
    }

    private static Edges[] createQuickEdges() {
        Edges[] result = new Edges[SpellKeys.QUICK.length];
        for (int i = 0; i < result.length; i++) result[i] = new Edges();
        return result;
    }

    private static boolean castDown() {
        return SpellKeys.CAST.m_90857_() || SpellKeys.CAST_ALT.m_90857_();
    }

    // Resets all input state when the player or level changed; returns true in that case.
    private static boolean claimInputOwner(Minecraft mc) {
        if (inputPlayer == mc.f_91074_ && inputLevel == mc.f_91073_) return false;
        inputPlayer = mc.f_91074_;
        inputLevel = mc.f_91073_;
        // Any release still owed is sent, and the edges are seeded from the live state so a key
        // already held at the change is not replayed as a fresh press.
        releaseAndDrain(mc);
        return true;
    }

    private static void blockedInput(Minecraft mc) {
        claimInputOwner(mc);
        castEdges.blocked(castDown(), castSent);
        for (int i = 0; i < quickEdges.length; i++) {
            quickEdges[i].blocked(SpellKeys.QUICK[i].m_90857_(), quickSent[i]);
        }
    }

    @SubscribeEvent
    public static void onCastMouse(InputEvent.MouseButton.Post event) {
        // GLFW action 1 is press and 0 is release; repeat actions are ignored.
        if (event.getAction() != 1 && event.getAction() != 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null) {
            blockedInput(mc);
            return;
        }
        boolean newOwner = claimInputOwner(mc);
        boolean ownsPress = false;
        // Only the first press for a new owner is checked, because claimInputOwner just cleared
        // pending clicks for these keys.
        if (newOwner && event.getAction() == 1) {
            firstMenuClick = SpellKeys.MENU.m_90857_() && SpellKeys.MENU.m_90830_(event.getButton());
            firstModeClick = SpellKeys.CASTING_MODE.m_90857_() && SpellKeys.CASTING_MODE.m_90830_(event.getButton());
        }
        if (SpellKeys.CAST.m_90830_(event.getButton()) || SpellKeys.CAST_ALT.m_90830_(event.getButton())) {
            // On a press right after an owner change, the queue is reset to released; otherwise
            // the seeded held state would make capture(true) a repeat and the press would be lost.
            captureCast(newOwner && event.getAction() == 1);
            // ownsPress needs a press, a spell that mayCast allows, and the matching binding held;
            // only then is the button handed to IronCastInput.claimMouse.
            ownsPress = event.getAction() == 1
                    && mayCast(mc, ClientSpellState.selectedId())
                    && (SpellKeys.CAST.m_90830_(event.getButton()) && SpellKeys.CAST.m_90857_()
                    || SpellKeys.CAST_ALT.m_90830_(event.getButton()) && SpellKeys.CAST_ALT.m_90857_());
        }
        for (int i = 0; i < quickEdges.length; i++) {
            if (SpellKeys.QUICK[i].m_90830_(event.getButton())) {
                captureQuick(i, newOwner && event.getAction() == 1);
                // Slots beyond the quick list get a null id, so mayCast then depends only on
                // CastingMode.enabled.
                String id = i < ClientSpellState.quick().size() ? ClientSpellState.quick().get(i) : null;
                ownsPress |= event.getAction() == 1
                        && SpellKeys.QUICK[i].m_90857_() && mayCast(mc, id);
            }
        }
        if (ownsPress) IronCastInput.claimMouse(event.getButton());
    }

    @SubscribeEvent
    public static void onCastKey(InputEvent.Key event) {
        // Mirrors onCastMouse, matching bindings by key and scan code instead of button.
        if (event.getAction() != 1 && event.getAction() != 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null) {
            blockedInput(mc);
            return;
        }
        boolean newOwner = claimInputOwner(mc);
        boolean ownsPress = false;
        if (newOwner && event.getAction() == 1) {
            firstMenuClick = SpellKeys.MENU.m_90857_()
                    && SpellKeys.MENU.m_90832_(event.getKey(), event.getScanCode());
            firstModeClick = SpellKeys.CASTING_MODE.m_90857_()
                    && SpellKeys.CASTING_MODE.m_90832_(event.getKey(), event.getScanCode());
        }
        if (SpellKeys.CAST.m_90832_(event.getKey(), event.getScanCode())
                || SpellKeys.CAST_ALT.m_90832_(event.getKey(), event.getScanCode())) {
            captureCast(newOwner && event.getAction() == 1);
            ownsPress = event.getAction() == 1
                    && mayCast(mc, ClientSpellState.selectedId())
                    && (SpellKeys.CAST.m_90832_(event.getKey(), event.getScanCode()) && SpellKeys.CAST.m_90857_()
                    || SpellKeys.CAST_ALT.m_90832_(event.getKey(), event.getScanCode()) && SpellKeys.CAST_ALT.m_90857_());
        }
        for (int i = 0; i < quickEdges.length; i++) {
            if (SpellKeys.QUICK[i].m_90832_(event.getKey(), event.getScanCode())) {
                captureQuick(i, newOwner && event.getAction() == 1);
                String id = i < ClientSpellState.quick().size() ? ClientSpellState.quick().get(i) : null;
                ownsPress |= event.getAction() == 1 && SpellKeys.QUICK[i].m_90857_() && mayCast(mc, id);
            }
        }
        if (ownsPress) IronCastInput.claimKey(event.getKey(), event.getScanCode());
    }

    private static void captureCast(boolean newPress) {
        if (newPress) {
            castWasDown = false;
            castEdges.reset(false);
        }
        castEdges.capture(castDown());
    }

    private static void captureQuick(int slot, boolean newPress) {
        if (newPress) {
            quickWasDown[slot] = false;
            quickEdges[slot].reset(false);
        }
        quickEdges[slot].capture(SpellKeys.QUICK[slot].m_90857_());
    }

    // Replays queued edges as press/release packets; slot < 0 means the main cast key.
    private static void pollEdges(Edges edges, int slot, boolean down, boolean clicked, boolean allowed) {
        boolean wasDown = slot < 0 ? castWasDown : quickWasDown[slot];
        boolean sent = slot < 0 ? castSent : quickSent[slot];
        // Read before the queue is cleared below, so a tick whose edges all came from events never
        // triggers the synthetic tap.
        boolean captured = edges.event;
        // Appends the live state if it differs from the last recorded change. Example: wasDown
        // false, sent false, allowed, queue [true, false] sends a press, then a release, and
        // leaves sent false.
        edges.state(down);
        int count = edges.count;
        for (int i = 0; i < count; i++) {
            boolean edge = edges.values[i];
            if (edge && !wasDown && allowed) {
                sendEdge(slot, true);
                sent = true;
            } else if (sent && (!edge || !allowed)) {
                sendEdge(slot, false);
                sent = false;
            }
            wasDown = edge;
        }
        // Ensures no press stays outstanding once casting becomes disallowed, even with an empty
        // queue.
        if (sent && !allowed) {
            sendEdge(slot, false);
            sent = false;
        }
        // A click seen without any captured edge: send a full tap.
        if (count == 0 && !captured && clicked && !down && !wasDown && allowed) {
            sendEdge(slot, true);
            sendEdge(slot, false);
        }
        // observed is kept, so the next tick's changes are compared against it.
        edges.count = 0;
        edges.event = false;
        if (slot < 0) {
            castWasDown = wasDown;
            castSent = sent;
        } else {
            quickWasDown[slot] = wasDown;
            quickSent[slot] = sent;
        }
    }

    private static void sendEdge(int slot, boolean pressed) {
        if (slot < 0) CastPacket.send(pressed); else QuickCastPacket.send(slot, pressed);
    }

    private SpellInput() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, only in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        DefaultKeyConflicts.resolve(mc);
        // Claimed even when blocked, so state left by a vanished player or level is released and
        // reset.
        claimInputOwner(mc);
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null) {
            releaseAndDrain(mc);
            return;
        }

        // The mode packet is skipped while reservedSkillMenuChord holds, but the flag is cleared
        // either way.
        if (firstModeClick && !DefaultKeyConflicts.reservedSkillMenuChord()) CastingModePacket.send();
        firstModeClick = false;
        while (SpellKeys.CASTING_MODE.m_90859_()) if (!DefaultKeyConflicts.reservedSkillMenuChord()) CastingModePacket.send();
        if (firstMenuClick) mc.m_91152_(new SpellMenuScreen());
        firstMenuClick = false;
        while (SpellKeys.MENU.m_90859_()) mc.m_91152_(new SpellMenuScreen());
        // Rechecked because the steps above can leave f_91080_ non-null; owed releases are then
        // sent and remaining clicks dropped.
        if (mc.f_91080_ != null) { releaseAndDrain(mc); return; }

        boolean clicked = consumeClicks(SpellKeys.CAST);
        clicked |= consumeClicks(SpellKeys.CAST_ALT);
        // Modifier clicks are drained and discarded; only its held state matters, in
        // onMouseScroll.
        consumeClicks(SpellKeys.CYCLE_MODIFIER);
        // Slot -1 selects the main cast key in pollEdges and sendEdge.
        pollEdges(castEdges, -1, castDown(), clicked, mayCast(mc, ClientSpellState.selectedId()));

        for (int i = 0; i < SpellKeys.QUICK.length; i++) {
            boolean quickClicked = consumeClicks(SpellKeys.QUICK[i]);
            String quickId = i < ClientSpellState.quick().size() ? ClientSpellState.quick().get(i) : null;
            pollEdges(quickEdges[i], i, SpellKeys.QUICK[i].m_90857_(), quickClicked, mayCast(mc, quickId));
        }
    }

    /**
     * Loops until m_90859_ returns false and reports whether it returned true at least once.
     */
    private static boolean consumeClicks(KeyMapping key) {
        boolean clicked = false;
        while (key.m_90859_()) clicked = true;
        return clicked;
    }

    /**
     * The release packet is sent only while a player exists; the edges are then seeded from the
     * live state so a held key is not replayed as a press.
     */
    private static void releaseAndDrain(Minecraft mc) {
        if (castSent && mc.f_91074_ != null) CastPacket.send(false);
        castSent = false;
        castWasDown = castDown();
        castEdges.reset(castWasDown);
        releaseQuickKeys();
        drainClicks();
    }

    /**
     * "weapon_art" passes regardless of casting mode; any other id, including null, needs
     * CastingMode.enabled.
     */
    private static boolean mayCast(Minecraft mc, String spellId) {
        return "weapon_art".equals(spellId) || CastingMode.enabled(mc.f_91074_);
    }

    private static void releaseQuickKeys() {
        for (int i = 0; i < quickWasDown.length; i++) {
            if (quickSent[i] && Minecraft.m_91087_().f_91074_ != null) QuickCastPacket.send(i, false);
            quickSent[i] = false;
            quickWasDown[i] = SpellKeys.QUICK[i].m_90857_();
            quickEdges[i].reset(quickWasDown[i]);
        }
    }

    private static void drainClicks() {
        firstMenuClick = false;
        firstModeClick = false;
        while (SpellKeys.CASTING_MODE.m_90859_()) {}
        while (SpellKeys.CAST.m_90859_()) {}
        while (SpellKeys.CAST_ALT.m_90859_()) {}
        while (SpellKeys.CYCLE_MODIFIER.m_90859_()) {}
        while (SpellKeys.MENU.m_90859_()) {}
        for (KeyMapping key : SpellKeys.QUICK) while (key.m_90859_()) {}
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        if (!CastingMode.enabled(mc.f_91074_)) return;
        if (!modifierDown(mc)) return;
        // The scroll is cancelled whenever the modifier is held in casting mode, even if there is
        // nothing to cycle.
        event.setCanceled(true);
        if (ClientSpellState.scrollCount() <= 1) return;
        double delta = event.getScrollDelta();
        if (delta == 0) return;
        // Direction is inverted: a positive delta sends -1, a negative one sends 1.
        CyclePacket.send(delta > 0 ? -1 : 1);
    }

    private static boolean modifierDown(Minecraft mc) {
        return StaffInput.modifierDown();
    }

    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets without sending releases; nulling inputPlayer and inputLevel makes the next
        // claimInputOwner with a player and level treat it as a new owner.
        ClientSpellState.clear();
        ConjureClient.clear();
        castWasDown = false;
        castSent = false;
        Arrays.fill(quickWasDown, false);
        Arrays.fill(quickSent, false);
        inputPlayer = null;
        inputLevel = null;
        castEdges.reset(false);
        firstMenuClick = false;
        firstModeClick = false;
        for (Edges edges : quickEdges) edges.reset(false);
    }
}
