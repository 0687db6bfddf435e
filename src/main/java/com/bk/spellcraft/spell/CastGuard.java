package com.bk.spellcraft.spell;

import com.bk.spellcraft.compat.irons.IronCastingAnimations;
import com.bk.spellcraft.gameasset.SourceLocomotion;
import com.bk.spellcraft.memory.HandSockets;
import com.bk.spellcraft.staff.SocketModifier;
import com.bk.spellcraft.staff.StaffSockets;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Decides whether an attack input must be blocked because a spell is
 * casting or the pressed socket would cast a spell.
 */
public final class CastGuard {

    private CastGuard() {}

    /**
     * True blocks the attack input. A null patch or player never blocks. Automatic mode and an
     * Iron's cast in progress block before any socket is looked at.
     */
    public static boolean blocks(PlayerPatch<?> patch) {
        if (patch == null || patch.getOriginal() == null) return false;
        Player player = patch.getOriginal();
        if (CastingMode.automatic(player)) return true;
        if (IronCastingAnimations.busy(player)) return true;

        // A running cast animation must not be replaced by an attack.
        if (patch.getEntityState().getState(SourceLocomotion.CASTING)) return true;

        // These casting states are tracked only for server players, so on the client only the
        // checks above apply.
        if (player instanceof ServerPlayer server
                && (SourceCasting.active(server) || ChargeTracker.charging(server)
                || CastRelease.pending(server) || StreamChannel.active(server))) {
            return true;
        }

        // The socket checks below apply only in casting mode and only while the off hand passes
        // PhantomGrip.free.
        if (!CastingMode.enabled(player) || !PhantomGrip.free(player.m_21206_())) return false;

        // A staff with a melee spell keeps plain attacks unless the
        // socket modifier is held.
        ItemStack main = player.m_21205_();
        boolean modifier = SocketModifier.down(player);
        if (!modifier && StaffSockets.hasSockets(main)
                && StaffSockets.meleeSpell(main) != null) return false;

        // The modifier selects socket 4; otherwise socket 2.
        int socket = modifier ? 4 : 2;
        if (!HandSockets.acceptsSocket(main, socket)) return false;
        Spell spell = StaffSockets.hasSockets(main)
                ? StaffSockets.spell(main, socket)
                : HandSockets.spell(player, socket);
        // A staff socket spell blocks whatever its kind. A hand spell blocks only if it is not a
        // melee spell.
        return spell != null && (StaffSockets.hasSockets(main)
                || spell.kind() != Spell.Kind.MELEE);
    }
}
