/*
 * Puts IronCastingAnimations in charge of whether Iron's Spells keeps ticking a player's cast. At
 * the head of each per-player tick lambda, the player argument is saved in a static field. The
 * first isCasting call in that lambda is then redirected to allowNativeTick with the saved player.
 * The saved player is replaced by the next lambda call, so the redirect must run within the same
 * invocation that saved it.
 */
package com.bk.spellcraft.mixin;

import com.bk.spellcraft.compat.irons.IronCastingAnimations;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets the Epic Fight clip time Iron's Spells casts: Iron's per-player cast tick (the lambda of
 * {@code MagicManager.tick(Level)} that Iron runs for each player) goes on only when
 * {@link IronCastingAnimations#allowNativeTick} allows it, in place of its {@code isCasting()} check.
 * IronCastingAnimations turns its clip clock on only when it finds this handler in MagicManager.
 */
@Mixin(targets = "io.redspace.ironsspellbooks.capabilities.magic.MagicManager", remap = false)
public abstract class MagicManagerMixin {
    /**
     * A regular expression that matches every synthetic lambda generated from tick, whatever its
     * number.
     */
    private static final String PLAYER_TICK = "/^lambda\\$tick\\$\\d+$/";

    /** The player Iron is ticking (one at a time, on the server thread). Static handlers fit a static or instance lambda. */
    @Unique
    private static Player bks_spellcraft$player;

    @ModifyVariable(method = PLAYER_TICK, at = @At("HEAD"), argsOnly = true)
    private static Player bks_spellcraft$tickingPlayer(Player player) {
        // Only records the player; the argument is returned unchanged, so Iron's own code sees the
        // same player.
        bks_spellcraft$player = player;
        return player;
    }

    /**
     * Only the first isCasting call in the lambda is replaced; any later calls keep Iron's own
     * check.
     */
    @Redirect(method = PLAYER_TICK, at = @At(value = "INVOKE",
            target = "Lio/redspace/ironsspellbooks/api/magic/MagicData;isCasting()Z", ordinal = 0))
    private static boolean bks_spellcraft$animationClock(@Coerce Object magicData) {
        return IronCastingAnimations.allowNativeTick(magicData, bks_spellcraft$player);
    }
}
