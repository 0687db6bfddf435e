/*
 * A non-saving entity that carries the parameters of one aftermath as synced data. setup() writes
 * the style, frames, extent, yaw, roll, intensity and first arc, and the getters read them back
 * for drawing. getAge() turns the tick count into a 0..1 life fraction. The tick ends the entity
 * after lifeTicks(), and it reads and writes nothing to save data.
 */
package com.bk.spellcraft.vfx.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * A short-lived visual left in the world (the slash aftermath). Everything it draws is synced
 * data; it lives {@link #TICKS_PER_FRAME} ticks per frame and then discards itself.
 */
public class VfxEntity extends Entity {
    /**
     * Ticks of life per frame; SlashAftermathFx's frame counts give lives of 20, 40 or 60 ticks.
     */
    public static final int TICKS_PER_FRAME = 20;

    /**
     * Style travels as its ordinal byte and is read back through VfxStyle.byOrdinal, which falls
     * back to SLASH_AFTERMATH.
     */
    private static final EntityDataAccessor<Byte> STYLE =
            SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> FRAMES =
            SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135028_);
    /**
     * A float count of the arcs to draw.
     */
    private static final EntityDataAccessor<Float> EXTENT =
            SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ROLL =
            SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> INTENSITY =
            SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> FROM =
            SynchedEntityData.m_135353_(VfxEntity.class, EntityDataSerializers.f_135028_);

    public VfxEntity(EntityType<? extends VfxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * @param frames life in frames (it also picks the waterfowl variant)
     * @param extent how many arcs are drawn
     * @param yaw    degrees about +Y applied to the local arcs
     * @param roll   degrees about the forward axis
     * @param from   first arc drawn
     */
    public VfxEntity setup(VfxStyle style, int frames, float extent, float yaw, float roll, float intensity,
            int from) {
        // The style is stored as a byte of its ordinal; every other value is stored as given, with
        // no range checks.
        f_19804_.m_135381_(STYLE, (byte) style.ordinal());
        f_19804_.m_135381_(FRAMES, frames);
        f_19804_.m_135381_(EXTENT, extent);
        f_19804_.m_135381_(YAW, yaw);
        f_19804_.m_135381_(ROLL, roll);
        f_19804_.m_135381_(INTENSITY, intensity);
        f_19804_.m_135381_(FROM, from);
        return this;
    }

    @Override
    protected void m_8097_() {
        // Defaults are the first style, one frame (a 20-tick life), one arc, no turn or roll, full
        // intensity, and drawing from arc 0.
        f_19804_.m_135372_(STYLE, (byte) 0);
        f_19804_.m_135372_(FRAMES, 1);
        f_19804_.m_135372_(EXTENT, 1.0F);
        f_19804_.m_135372_(YAW, 0.0F);
        f_19804_.m_135372_(ROLL, 0.0F);
        f_19804_.m_135372_(INTENSITY, 1.0F);
        f_19804_.m_135372_(FROM, 0);
    }

    public VfxStyle getStyle() { return VfxStyle.byOrdinal(f_19804_.m_135370_(STYLE)); }

    public int getFrames() { return f_19804_.m_135370_(FRAMES); }

    public float getExtent() { return f_19804_.m_135370_(EXTENT); }

    public float getYaw() { return f_19804_.m_135370_(YAW); }

    public float getRoll() { return f_19804_.m_135370_(ROLL); }

    public float getIntensity() { return f_19804_.m_135370_(INTENSITY); }

    public int getFrom() { return f_19804_.m_135370_(FROM); }

    /** Ticks before the entity discards itself. */
    private int lifeTicks() { return Math.max(1, getFrames()) * TICKS_PER_FRAME; }

    /** Life fraction 0..1 at the partial tick. */
    public float getAge(float partialTick) {
        // Example: frames 2 gives 40 ticks, so at f_19797_ 10 and partial tick 0.5 the age is 10.5
        // / 40 ≈ 0.26. Frames of zero or less still give a 20-tick life, and the result never
        // exceeds 1.
        return Math.min(1.0F, (f_19797_ + partialTick) / lifeTicks());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Removal happens only when the level's f_46443_ flag is false, once f_19797_ reaches
        // lifeTicks().
        if (!m_9236_().f_46443_ && f_19797_ >= lifeTicks()) m_146870_();
    }

    /** Transient: nothing is saved. */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    /**
     * Writes none of the synced values; they are only ever set through setup().
     */
    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet for this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
