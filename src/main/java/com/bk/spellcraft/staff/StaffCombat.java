package com.bk.spellcraft.staff;

import com.bk.spellcraft.compat.ArmamentsLink;
import com.bk.spellcraft.mana.SpellMana;
import com.bk.spellcraft.memory.HandSockets;
import com.bk.spellcraft.power.SpellPower;
import com.bk.spellcraft.spell.CastingMode;
import com.bk.spellcraft.spell.Spell;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

/** Staff attacks: suppresses EpicFight attacks that cast instead, charges mana for conjured
 * swings and sets the damage of their hits. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class StaffCombat {
    private StaffCombat() {}

    private static final float HEAVY_MANA_MULT = 2.0F;
    private static final float HEAVY_DAMAGE_MULT = 1.5F;
    private static final float GROWTH_DAMAGE_PER_STAGE = 0.2F; // damage bonus per growth stage
    /**
     * At 20 ticks per second this is two seconds.
     */
    private static final int HEAVY_PAY_WINDOW = 40; // ticks in which a repeated heavy attack is not charged again
    /** Player UUID → game time of the last paid heavy attack. */
    private static final Map<UUID, Long> HEAVY_PAID = new HashMap<>();

    /** Whether the EpicFight attack should be suppressed because the pressed socket (3 with the
     *  socket modifier held, else 1) casts a spell instead: any spell in socket 3, a non-melee
     *  spell in socket 1. */
    public static boolean blocksEfAttack(PlayerPatch<?> patch) {
        if (patch == null || patch.getOriginal() == null) return false;
        Player player = patch.getOriginal();
        if (!CastingMode.enabled(player)) return false;
        // Socket 3 while the socket modifier is held, otherwise socket 1.
        int socket = SocketModifier.down(player) ? StaffSockets.MODIFIER_LMB : StaffSockets.LMB;
        if (!HandSockets.acceptsSocket(player.m_21205_(), socket)) return false;
        ItemStack staff = StaffSockets.castingStack(player);
        if (!StaffSockets.hasSockets(staff)) {
            if (!HandSockets.acceptsSocket(staff, socket)) return false;
            Spell spell = HandSockets.spell(player, socket);
            return spell != null && spell.kind() != Spell.Kind.MELEE;
        }
        // With the modifier held, any spell in socket 3 blocks the attack and an empty one casts
        // nothing, so the attack goes through.
        if (SocketModifier.down(player)) {
            Spell spell = StaffSockets.spell(staff, StaffSockets.MODIFIER_LMB);
            return spell != null;
        }
        Spell spell = StaffSockets.spell(staff, StaffSockets.LMB);
        return spell != null && spell.kind() != Spell.Kind.MELEE;
    }

    /**
     * Handles an attack with a forms staff: charges the melee spell's mana cost (8 without one,
     * doubled for heavy attacks) and conjures the swing. Heavy attacks repeated within
     * {@link #HEAVY_PAY_WINDOW} ticks of the last paid one are free. Returns false when the
     * player lacks the mana.
     */
    public static boolean onAttack(ServerPlayer player, boolean heavy) {
        ItemStack held = player.m_21205_();
        int form = StaffForms.formIndex(held);
        // Form 0 means a plain attack: no mana is charged and nothing is conjured.
        if (form == 0) return true; // not a forms staff: a plain attack

        Spell melee = StaffSockets.meleeSpell(held);
        // A melee spell costing 5 costs 10 when heavy. Without a melee spell the cost is 8, or 16
        // when heavy. staffFactor then scales the result.
        float cost = (melee != null ? melee.manaCost() : 8.0F) * (heavy ? HEAVY_MANA_MULT : 1.0F);
        long now = player.m_284548_().m_46467_();
        if (heavy) {
            Long paid = HEAVY_PAID.get(player.m_20148_());
            // A free repeat does not refresh the timestamp, so the window runs from the last paid
            // heavy. Paid at tick 100 means free through 139 and charged again at 140.
            if (paid != null && now - paid < HEAVY_PAY_WINDOW) {
                Conjure.swing(player, form);
                return true;
            }
        }
        if (!SpellMana.tryConsume(player, cost * SpellMana.staffFactor(player))) {
            player.m_5661_(Component.m_237113_("Not enough mana."), true);
            return false;
        }
        // Only paid heavy attacks open a window; light attacks never touch the map.
        if (heavy) HEAVY_PAID.put(player.m_20148_(), now);
        Conjure.swing(player, form);
        return true;
    }

    /**
     * Sets the damage of EpicFight hits by a forms-staff wielder to the melee spell's damage,
     * raised for heavy attacks and growth stages when Armaments is present, and scaled by the
     * player's spell power.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only EpicFight hits are rewritten; other damage keeps its amount.
        if (!(event.getSource() instanceof EpicFightDamageSource)) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        ItemStack held = player.m_21205_();
        // a conjured combo swing settles with its own spell and form, otherwise the held staff's
        Spell melee = ConjuredCombo.swingingSpell(player);
        // While a conjured combo swings, its own spell and form win over whatever is now held.
        int form = melee != null ? ConjuredCombo.swingingForm(player)
                                 : StaffForms.formIndex(held);
        if (form == 0) return; // not a forms staff: keep EpicFight's damage
        if (melee == null) melee = StaffSockets.meleeSpell(held);
        // A forms staff with no melee spell in socket 1 keeps EpicFight's damage.
        if (melee == null) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        float damage = melee.damage();
        // Heavy and growth bonuses apply only with Armaments and a player patch. Damage 10, heavy,
        // stage 2: 10 × 1.5 = 15, then × 1.4 = 21, then × spell power.
        if (patch != null && ArmamentsLink.present()) {
            if (StaffForms.heavyPlaying(patch)) damage *= HEAVY_DAMAGE_MULT;
            damage *= 1.0F + GROWTH_DAMAGE_PER_STAGE * StaffForms.stage(patch);
        }
        // Handled at lowest priority, so this amount replaces whatever earlier handlers set.
        event.setAmount(damage * SpellPower.factor(player));
    }
}
