/*
 * Stores up to MAX_POINTS samples for one owner, between calls to start and stop. sample appends
 * only while the path is active, and points reads the samples back newest first with the live end
 * interpolated. The identity of world, owner and attachment decides whether a repeat start keeps
 * the buffer.
 */
package com.bk.spellcraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * A small buffer of per-tick joint positions, read back as the point path of a
 * trailing ribbon. Gaps in ticks or large jumps restart the buffer.
 */
public final class CastingTrailPath {
    public static final int HISTORY_TICKS = 5;
    public static final int MAX_POINTS = HISTORY_TICKS + 1;
    /**
     * sample compares m_82557_ against MAX_STEP * 2.0 = 4.0 and clears the buffer on anything
     * larger.
     */
    public static final double MAX_STEP = 2.0D;
    public static final float ALPHA = 0.65F;

    private final ArrayDeque<Sample> samples = new ArrayDeque<>(MAX_POINTS);
    private Object world;

    private record Sample(long tick, Vec3 position) {}
    private Object owner;
    private Object attachment;
    private boolean active;

    public void start(Object world, Object owner, Object attachment) {
        // A new world, owner or attachment, or a start after stop, clears the buffer; a repeat
        // start with the same three values keeps it.
        if (!active || this.world != world || this.owner != owner
                || this.attachment != attachment) {
            clear();
        }
        this.world = world;
        this.owner = owner;
        this.attachment = attachment;
        active = true;
    }

    public void clear() {
        samples.clear();
    }

    public void stop() {
        clear();
        active = false;
        world = null;
        owner = null;
        attachment = null;
    }

    public boolean active() {
        return active;
    }

    public int size() {
        return samples.size();
    }

    public void sample(Vec3 point, long gameTime) {
        if (!active) {
            return;
        }
        if (point == null || !Double.isFinite(point.f_82479_)
                || !Double.isFinite(point.f_82480_)
                || !Double.isFinite(point.f_82481_)) {
            clear();
            return;
        }
        Sample last = samples.peekLast();
        // A sample from any tick other than the next one, such as tick 12 after tick 10, drops the
        // history first.
        if (last != null && (gameTime != last.tick + 1L
                || point.m_82557_(last.position) > MAX_STEP * 2.0D)) {
            clear();
        }
        samples.addLast(new Sample(gameTime, point));
        // For example, with ticks 10..15 stored, adding tick 16 makes seven samples and removes
        // tick 10. The age check keeps the span within HISTORY_TICKS.
        while (samples.size() > MAX_POINTS
                || gameTime - samples.peekFirst().tick > HISTORY_TICKS) {
            samples.removeFirst();
        }
    }

    public List<Vec3> points(float partialTick) {
        if (!active || samples.size() < 2) {
            return List.of();
        }
        Iterator<Sample> iterator = samples.descendingIterator();
        Vec3 newest = iterator.next().position;
        Vec3 previous = iterator.next().position;
        double delta = Math.max(0.0F, Math.min(1.0F,
                Float.isFinite(partialTick) ? partialTick : 1.0F));
        // Only the ribbon's live end is interpolated by the partial tick;
        // older samples stay where they were recorded.
        List<Vec3> result = new ArrayList<>(samples.size());
        // With samples A, B and C from oldest to newest and a delta of 0.5, the result is [B
        // interpolated halfway toward C, B, A]. C itself appears only as the end point when the
        // delta is 1.
        result.add(previous.m_165921_(newest, delta));
        result.add(previous);
        while (iterator.hasNext()) {
            result.add(iterator.next().position);
        }
        boolean moved = false;
        for (int index = 1; index < result.size(); index++) {
            // If every pair of consecutive points lies within 1.0E-8 by m_82557_, an empty list is
            // returned, so a stationary joint draws no ribbon.
            moved |= result.get(index).m_82557_(result.get(index - 1)) > 1.0E-8D;
        }
        return moved ? result : List.of();
    }

    public static float width(boolean staff, int heat) {
        // For example, a staff at heat 3 gives 0.10 * 1.2 = 0.12; a heat outside 1..3 is clamped
        // first.
        return (staff ? 0.10F : 0.08F) * (1.0F + 0.10F * (Math.max(1, Math.min(3, heat)) - 1));
    }
}
