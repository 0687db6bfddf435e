/*
 * Gives every player entity one SpellMemory object, which the capability system hands out and
 * which is written to and read back from the player's saved data. Registration registers the type
 * on the mod bus so the MEMORY token resolves, and attach creates the memory for each new player.
 * The of method is how other code reaches it. When a player is cloned, copy moves the data from
 * the old player to the new one through save and load. The three server-side player events then
 * push the current state to the owning client through MemorySyncPacket.
 */
package com.bk.spellcraft.memory;

import com.bk.spellcraft.network.MemorySyncPacket;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Attaches a {@link SpellMemory} to every player, saved with the player, copied to the new player
 * on death and on return from the End, and synced to its owner on login, respawn and dimension
 * change.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class SpellMemoryCapability {
    /**
     * Filled in once SpellMemory is registered in Registration; until then lookups through it find
     * nothing.
     */
    public static final Capability<SpellMemory> MEMORY = CapabilityManager.get(new CapabilityToken<>() {});
    /**
     * Key under which the memory is attached, and so the key of its saved data inside the player's
     * capability data.
     */
    private static final ResourceLocation ID = new ResourceLocation("bks_spellcraft", "spell_memory");

    private SpellMemoryCapability() {}

    /**
     * Ignores the side and throws if the player has no memory attached, so callers never get null
     * back.
     */
    public static SpellMemory of(Player player) {
        return player.getCapability(MEMORY, null).orElseThrow();
    }

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        // Every other entity type gets no memory, so of must only be called with players.
        if (!(event.getObject() instanceof Player)) return;
        // The holder and the serializer share this one instance, so what is saved and loaded is
        // exactly what the capability hands out.
        SpellMemory memory = new SpellMemory();
        LazyOptional<SpellMemory> holder = LazyOptional.of(() -> memory);
        event.addCapability(ID, new ICapabilitySerializable<CompoundTag>() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                // Returns the holder only when asked for MEMORY and an empty optional for any
                // other capability, whatever the side.
                return MEMORY.orEmpty(cap, holder);
            }

            @Override
            public CompoundTag serializeNBT() { return memory.save(); }

            @Override
            public void deserializeNBT(CompoundTag tag) { memory.load(tag); }
        });
    }

    @SubscribeEvent
    public static void copy(PlayerEvent.Clone event) {
        // The old player's capabilities were invalidated when it was removed.
        event.getOriginal().reviveCaps();
        // The data goes through save and load, so the new player gets its own SpellMemory with the
        // same contents rather than sharing the old object.
        of(event.getEntity()).load(of(event.getOriginal()).save());
        // Invalidates the old player's capabilities again now that the copy has been read.
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // The instanceof check keeps the sync to the server side, where the player is a
        // ServerPlayer; the same holds for respawn and dimension change.
        if (event.getEntity() instanceof ServerPlayer player) MemorySyncPacket.send(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) MemorySyncPacket.send(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) MemorySyncPacket.send(player);
    }

    /** The capability type is registered on the mod bus. */
    @Mod.EventBusSubscriber(modid = "bks_spellcraft", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void register(RegisterCapabilitiesEvent event) {
            // Without this registration the MEMORY token stays unfilled and of throws for every
            // player.
            event.register(SpellMemory.class);
        }
    }
}
