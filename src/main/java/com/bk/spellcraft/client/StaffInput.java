package com.bk.spellcraft.client;

import com.bk.spellcraft.memory.HandSockets;
import com.bk.spellcraft.network.ModifierPacket;
import com.bk.spellcraft.network.SocketCastPacket;
import com.bk.spellcraft.spell.CastingMode;
import com.bk.spellcraft.spell.Spell;
import com.bk.spellcraft.staff.StaffSockets;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import yesman.epicfight.client.input.EpicFightKeyMappings;

/**
Staff fight input: maps the attack and use bindings to spell sockets.
Attack casts socket 1 (socket 3 while the Spellcraft modifier is held);
use casts socket 2 (socket 4 with the modifier), or leaves the click to
the EpicFight weapon innate skill when a melee spell is on the staff and
that skill is bound to the right mouse button. Polled every client tick
and on each matching mouse or key event; vanilla interactions are only
cancelled when a socket claims the click, and nothing is cast while a
screen is open.
*/
@Mod.EventBusSubscriber(modid = "bks_spellcraft", value = Dist.CLIENT)
public final class StaffInput {
    /**
     * Last seen state of the attack and use buttons, used for edge detection. A press is handled
     * only on a change from up to down.
     */
    private static boolean lmbWas, rmbWas;
    /**
     * Socket started by the current press, or 0 when that press started nothing. A release is sent
     * only for a nonzero value.
     */
    private static int lmbSocket, rmbSocket;
    /**
     * Last modifier state sent to the server, so a packet goes out only on a change.
     */
    private static boolean modWas;

    /**
     * Whether the modifier is held: the binding's own state first,
     * otherwise the physical state of its key.
     */
    public static boolean modifierDown() {
        Minecraft mc = Minecraft.m_91087_();
        if (SpellKeys.CYCLE_MODIFIER.m_90857_()) return true;
        return physicalDown(mc, SpellKeys.CYCLE_MODIFIER);
    }

    private StaffInput() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase polls, so input is read once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // Reads the buttons straight from GLFW, so the result does not depend on the bindings' own
        // pressed flags.
        poll(mc, physicalDown(mc, mc.f_91066_.f_92096_),
                physicalDown(mc, mc.f_91066_.f_92095_));
    }

    private static void poll(Minecraft mc, boolean lmb, boolean rmb) {
        // With no player, nothing changes, not even the edge state.
        if (mc.f_91074_ == null) return;

        ItemStack held = StaffSockets.castingStack(mc.f_91074_);
        boolean staff = CastingMode.enabled(mc.f_91074_)
                && mc.f_91080_ == null;

        // Mirror the modifier state to the server whenever it changes.
        boolean mod = staff && modifierDown();

        // When casting mode is off or a screen is open, mod is false. A held modifier is then
        // reported to the server as released.
        if (mod != modWas) {
            ModifierPacket.send(modWas = mod);
        }
        // Held sockets are released so the server does not keep casting. The edge state is then
        // set to the real buttons, so a button still held when a screen closes is not taken as a
        // new press. releaseAll clears that state, so it must run before these assignments.
        if (!staff) {
            releaseAll();
            lmbWas = lmb;
            rmbWas = rmb;
            return;
        }

        if (lmb && !lmbWas) {
            int socket = mod ? StaffSockets.MODIFIER_LMB : StaffSockets.LMB;

            // lmbSocket is set only when a socket claims the press. A press that claims nothing
            // never sends a release.
            if (claims(mc, held, socket)) {
                SocketCastPacket.send(lmbSocket = socket, true);
            }
        } else if (!lmb && lmbWas && lmbSocket > 0) {
            SocketCastPacket.send(lmbSocket, false);
            lmbSocket = 0;
        }
        if (rmb && !rmbWas) {
            int socket = mod ? StaffSockets.MODIFIER_RMB : StaffSockets.RMB;

            // With a socketed staff in the main hand carrying a melee
            // spell, an unmodified right click is left to the weapon
            // innate skill when that skill is bound to the right button.
            if (!mod && heavyOnRmb() && held == mc.f_91074_.m_21205_()
                    && StaffSockets.hasSockets(held)
                    && StaffSockets.meleeSpell(held) != null) {
                // 0 means no socket, so the checks below are skipped and the click stays free for
                // the innate skill.
                socket = 0;
            }
            if (socket > 0 && StaffSockets.canUseRightClick(mc.f_91074_)
                    && claims(mc, held, socket)) {
                SocketCastPacket.send(rmbSocket = socket, true);
            }
        } else if (!rmb && rmbWas && rmbSocket > 0) {
            SocketCastPacket.send(rmbSocket, false);
            rmbSocket = 0;
        }
        lmbWas = lmb;
        rmbWas = rmb;
    }

    /** Does this socket hold a spell this hand may fight with? */
    private static boolean claims(Minecraft mc, ItemStack held, int socket) {
        // The main-hand item must accept the socket at all.
        if (!HandSockets.acceptsSocket(mc.f_91074_.m_21205_(), socket)) {
            return false;
        }
        // Without a socketed staff, the hand's own sockets are used and
        // melee spells never claim the click.
        if (!StaffSockets.hasSockets(held)) {
            Spell spell = HandSockets.spell(mc.f_91074_, socket);

            return spell != null
                    && spell.kind() != Spell.Kind.MELEE;
        }
        Spell spell = StaffSockets.spell(held, socket);

        // On a staff, a melee spell claims every socket except socket 1.
        return spell != null
                && (spell.kind() != Spell.Kind.MELEE || socket != StaffSockets.LMB);
    }

    /** Vanilla must not also fire once we own the click. */
    @SubscribeEvent
    public static void onInteractionKey(
            InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91074_ == null || mc.f_91080_ != null
                || !CastingMode.enabled(mc.f_91074_)) {
            return;
        }
        ItemStack held = StaffSockets.castingStack(mc.f_91074_);
        boolean mod = modifierDown();
        int socket;

        // Socket choice and exemptions must match poll. Otherwise a click could be cancelled
        // without a cast, or vanilla could fire as well as a cast.
        if (event.isAttack()) {
            socket = mod ? StaffSockets.MODIFIER_LMB : StaffSockets.LMB;
        } else if (event.isUseItem()) {
            socket = mod ? StaffSockets.MODIFIER_RMB : StaffSockets.RMB;
            if (!mod && heavyOnRmb() && held == mc.f_91074_.m_21205_()
                    && StaffSockets.hasSockets(held)
                    && StaffSockets.meleeSpell(held) != null) {
                return; // left to the weapon innate skill
            }
            // Right clicks that may not be used for casting stay vanilla.
            if (!StaffSockets.canUseRightClick(mc.f_91074_)) {
                return;
            }
        } else {
            return;
        }

        if (claims(mc, held, socket)) {
            // The arm swing is turned off too, not only the vanilla action.
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onSocketMouse(InputEvent.MouseButton.Post event) {
        // Repeat events are skipped; only press and release change button state.
        if (event.getAction() != GLFW.GLFW_PRESS
                && event.getAction() != GLFW.GLFW_RELEASE) return;
        Minecraft mc = Minecraft.m_91087_();
        boolean attack = mc.f_91066_.f_92096_
                .m_90830_(event.getButton());
        boolean use = mc.f_91066_.f_92095_
                .m_90830_(event.getButton());

        if (attack || use) {
            // The other button keeps its last known state, so this poll can only produce an edge
            // for the button in the event. The next tick poll then sees no change and does not
            // cast twice.
            boolean down = event.getAction() == GLFW.GLFW_PRESS;

            // Poll right away so a press and release between two ticks
            // is not lost.
            poll(mc, attack ? down : lmbWas, use ? down : rmbWas);
            // Only claim a press that now owns a socket.
            if (down && ((attack && lmbSocket > 0)
                    || (use && rmbSocket > 0))) {
                IronCastInput.claimMouse(event.getButton());
            }
        }
    }

    /**
     * Keyboard twin of the mouse handler: polls on the key event and
     * claims the key only when the press now owns a socket.
     */
    @SubscribeEvent
    public static void onSocketKey(InputEvent.Key event) {
        // Repeat events from a held key are skipped; only press and release change button state.
        if (event.getAction() != GLFW.GLFW_PRESS
                && event.getAction() != GLFW.GLFW_RELEASE) return;
        Minecraft mc = Minecraft.m_91087_();
        boolean attack = mc.f_91066_.f_92096_
                .m_90832_(event.getKey(), event.getScanCode());
        boolean use = mc.f_91066_.f_92095_
                .m_90832_(event.getKey(), event.getScanCode());

        if (attack || use) {
            boolean down = event.getAction() == GLFW.GLFW_PRESS;

            // Poll right away so a press and release between two ticks
            // is not lost.
            poll(mc, attack ? down : lmbWas, use ? down : rmbWas);
            // Only claim a press that now owns a socket.
            if (down && ((attack && lmbSocket > 0)
                    || (use && rmbSocket > 0))) {
                IronCastInput.claimKey(event.getKey(), event.getScanCode());
            }
        }
    }

    /**
     * Clears the edge state as well. Callers that know the current buttons must overwrite it after
     * this.
     */
    private static void releaseAll() {
        if (lmbSocket > 0) {
            SocketCastPacket.send(lmbSocket, false);
            lmbSocket = 0;
        }
        if (rmbSocket > 0) {
            SocketCastPacket.send(rmbSocket, false);
            rmbSocket = 0;
        }
        lmbWas = rmbWas = false;
    }

    /**
     * Whether EpicFight's weapon innate skill is bound to the right mouse
     * button; false when EpicFight cannot be reached.
     */
    private static boolean heavyOnRmb() {
        // Resolving EpicFightKeyMappings happens on first use here. When the class is absent, the
        // NoClassDefFoundError, a LinkageError, is caught below.
        try {
            InputConstants.Key key =
                    EpicFightKeyMappings.WEAPON_INNATE_SKILL.getKey();

            // GLFW button 2 is the right mouse button.
            return key.m_84868_() == InputConstants.Type.MOUSE
                    && key.m_84873_() == GLFW.GLFW_MOUSE_BUTTON_2;
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /** The binding's key or mouse button, read directly from GLFW. */
    private static boolean physicalDown(Minecraft mc,
            KeyMapping mapping) {
        InputConstants.Key key = mapping.getKey();
        long window = mc.m_91268_().m_85439_();

        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, key.m_84873_())
                    == GLFW.GLFW_PRESS;
        }
        // -1 is GLFW's unknown key code. glfwGetKey reports an error for it rather than a state,
        // so it is never passed in.
        return key.m_84873_() != -1
                && GLFW.glfwGetKey(window, key.m_84873_())
                        == GLFW.GLFW_PRESS;
    }

    /** Reset the input state on disconnect. */
    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // A new session starts with no held sockets and the modifier taken as up. The first tick
        // then sends a modifier packet only if it is really held.
        lmbWas = rmbWas = false;
        modWas = false;
        lmbSocket = rmbSocket = 0;
    }
}
