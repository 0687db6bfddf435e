/*
 * Schedules a spell's delayed server callbacks. A Spectacle captures its Cue and the caster's
 * DelayedCast context when it is made, then collects steps with relative delays. play() copies
 * those steps into the shared PENDING list with absolute due times. The END-phase tick pulls out
 * every due step and runs it through its spectacle's captured context, while AimLock reads
 * casters() each START phase. A server stop drops all pending steps.
 */
package com.bk.spellcraft.vfx.effect;

import com.bk.spellcraft.power.DelayedCast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tick-delayed server callbacks of a spell: build with {@link #at}, add {@link #on} and
 * {@link #repeat} steps, then {@link #play()}. Each step runs at the end of its server tick,
 * inside the cast context captured from the caster when the spectacle was made.
 */
@Mod.EventBusSubscriber(modid = "bks_spellcraft")
public final class Spectacle {
    /** What every step is handed: where the spectacle plays, for whom and for how much. */
    public record Cue(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {}

    /**
     * due is a delay relative to play() while the step sits in steps, and an absolute game time
     * once it is copied into PENDING.
     */
    private record Step(Spectacle owner, long due, Runnable action) {}

    /**
     * Shared by every spectacle on the server; it holds only steps that have been played.
     */
    private static final List<Step> PENDING = new ArrayList<>();

    private final Cue cue;
    private final DelayedCast context;
    private final List<Step> steps = new ArrayList<>();

    private Spectacle(Cue cue) {
        this.cue = cue;
        // The context is captured at construction, not at play() and not when a step runs.
        this.context = DelayedCast.capture(cue.caster());
    }

    public static Spectacle at(ServerLevel level, LivingEntity caster, Vec3 at, float damage) {
        return new Spectacle(new Cue(level, caster, at, damage));
    }

    /** {@code count} steps, the k-th {@code start + k·interval} ticks after play. */
    public Spectacle repeat(int start, int count, int interval, BiConsumer<Cue, Integer> step) {
        for (int k = 0; k < count; k++) {
            int index = k;
            // index is copied on each pass so every lambda keeps its own k. Example: start 5,
            // count 3 and interval 4 give delays of 5, 9 and 13 ticks.
            steps.add(new Step(this, start + (long) k * interval, () -> step.accept(cue, index)));
        }
        return this;
    }

    public Spectacle on(int delayTicks, Consumer<Cue> step) {
        steps.add(new Step(this, delayTicks, () -> step.accept(cue)));
        return this;
    }

    public void play() {
        long now = cue.level().m_46467_();
        // Delays are added to the cue level's current game time, so calling play() twice schedules
        // every step twice.
        for (Step s : steps) PENDING.add(new Step(this, now + s.due(), s.action()));
    }

    /** Casters with steps still to come. */
    static Set<LivingEntity> casters() {
        Set<LivingEntity> casters = Collections.newSetFromMap(new IdentityHashMap<>());
        // Counts only steps already played; a spectacle that was built but never played adds no
        // caster.
        for (Step s : PENDING) casters.add(s.owner().cue.caster());
        return casters;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Steps due now are taken out first, so steps they schedule wait for a later tick.
        List<Step> due = new ArrayList<>();
        // due.add always returns true, so a step is removed exactly when it is collected. Each
        // step is compared against its own level's game time.
        PENDING.removeIf(s -> s.owner().cue.level().m_46467_() >= s.due() && due.add(s));
        // Due steps run in PENDING order, each inside its own spectacle's captured context for its
        // caster.
        for (Step s : due) s.owner().context.run(s.owner().cue.caster(), s.action());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { PENDING.clear(); }
}
