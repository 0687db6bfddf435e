/*
 * Adds a skill-cast listener to each player as it joins a level: common setup hooks the server's
 * players and client setup the client's. The listener acts only on an executable, uncancelled
 * weapon innate skill while the stack from m_21205_ is a forms staff. It then starts StaffForms'
 * heavy clip from time 0. It never cancels or changes the cast; it only adds the animation.
 */
package com.bk.spellcraft.staff;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

/**
 * Armaments hooks (installed only when it is present): a forms staff's weapon innate skill plays
 * the heavy conjured swing, on the server for everyone and on the client at once for its player.
 */
public final class StaffHooks {
    private StaffHooks() {}

    /** Fixed, so a rejoin replaces the listener instead of stacking another. */
    private static final UUID LISTENER_ID = UUID.fromString("0c6f3d52-8e4b-4a7f-b1d2-6a9e5c3f7b02");

    /** Common setup: hooks the players of the logical server. */
    public static void register() {
        // LOWEST and registered after SkillGate, so the hook runs after its gates and sees their verdict.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class,
                event -> hook(event, false));
    }

    /** Client setup: hooks the client's own players. */
    public static void registerClient() {
        // Uses the same LOWEST priority as the common hook, but with the client flag set.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class,
                event -> hook(event, true));
    }

    private static void hook(EntityJoinLevelEvent event, boolean client) {
        // Each registration handles only players whose level f_46443_ flag equals its own flag, so
        // a player is hooked once on each side.
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_ != client) return;
        EpicFightCapabilities.getPlayerPatchAsOptional(player).ifPresent(patch -> {
            // Removing by LISTENER_ID before adding keeps one listener per patch, however many
            // times the player joins a level.
            patch.getEventListener().removeListener(PlayerEventListener.EventType.SKILL_CAST_EVENT, LISTENER_ID);
            patch.getEventListener().addEventListener(PlayerEventListener.EventType.SKILL_CAST_EVENT, LISTENER_ID, ev -> {
                Skill skill = ev.getSkillContainer().getSkill();
                if (skill == null || skill.getCategory() != SkillCategories.WEAPON_INNATE
                        || !ev.isExecutable() || ev.isCanceled()
                        || StaffForms.formIndex(player.m_21205_()) == 0) return;
                // A null heavy clip skips the animation and leaves the skill cast untouched.
                var heavy = StaffForms.heavyClip();
                if (heavy == null) return;
                // The client plays the clip on its own animator, while the server plays it
                // synchronized so that other clients see it too.
                if (client) patch.getAnimator().playAnimation(heavy, 0.0F);
                else patch.playAnimationSynchronized(heavy, 0.0F);
            });
        });
    }
}
