package com.bk.spellcraft.staff;

import com.bk.spellcraft.memory.SlotRules;
import com.bk.spellcraft.memory.SpellMemoryCapability;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Copies the player's active memorized spells into the unlocked sockets of the casting staff
 * or seal, in slot order (slot 1 = socket 1). Locked sockets keep their spell. */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class StaffMirror {
    private StaffMirror() {}

    /** Rewrites the casting stack's unlocked sockets from {@code player}'s memory. Returns whether
     * anything changed. */
    public static boolean mirror(ServerPlayer player) {
        ItemStack stack = StaffSockets.castingStack(player);
        // Hands without a socketed stack leave memory and stacks untouched.
        if (!StaffSockets.hasSockets(stack)) return false;
        List<String> slots = SlotRules.active(player, SpellMemoryCapability.of(player));
        boolean changed = false;
        for (int socket = 1; socket <= StaffSockets.SOCKETS; socket++) {
            // Locked sockets keep their spell; set would refuse them anyway.
            if (StaffSockets.isLocked(stack, socket)) continue;
            // Sockets past the last active slot get "", which set treats as a clear. With 2 active
            // slots, unlocked sockets 3 and 4 are emptied.
            String want = socket - 1 < slots.size() ? slots.get(socket - 1) : "";
            // spellId reads an unknown id as "", so a socket holding an unknown spell is rewritten
            // whenever a spell is wanted there.
            if (!want.equals(StaffSockets.spellId(stack, socket))) {
                StaffSockets.set(stack, socket, want);
                changed = true;
            }
        }
        return changed;
    }

    /** Re-mirrors whenever a main-hand or off-hand stack changes. */
    @SubscribeEvent
    public static void onEquip(LivingEquipmentChangeEvent event) {
        boolean main = event.getSlot() == EquipmentSlot.MAINHAND;
        boolean off = event.getSlot() == EquipmentSlot.OFFHAND;
        // Armour slot changes never re-mirror.
        if (!(main || off)) return;
        // Only server players are mirrored.
        if (event.getEntity() instanceof ServerPlayer player) {
            mirror(player);
        }
    }

}
