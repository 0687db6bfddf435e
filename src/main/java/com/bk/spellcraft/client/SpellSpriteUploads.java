/*
 * Wraps sprite tickers so that each animation tick is bracketed by begin and end calls on a
 * SpellUploadGate, and routes upload suppression and visibility marks through static helpers. Two
 * system properties control it: culling defaults to on, diagnostics to off. With diagnostics on,
 * static counters record live tickers, ticks, upload attempts made inside an animation tick,
 * suppressed uploads and visibility marks. tickFinished logs and resets them once at least 30
 * seconds have passed.
 */
package com.bk.spellcraft.client;

import com.mojang.logging.LogUtils;

import net.minecraft.client.renderer.texture.SpriteTicker;

import org.slf4j.Logger;

/** Wraps sprite tickers to gate texture uploads and optionally logs sampled upload diagnostics. */
public final class SpellSpriteUploads {
    /**
     * parseBoolean with a "true" default keeps culling on unless the property is set to something
     * other than "true"; getBoolean below defaults to false.
     */
    public static final boolean ENABLED = Boolean.parseBoolean(System.getProperty(
            "bks_spellcraft.spellSpriteUploadCulling", "true"));
    public static final boolean DIAGNOSTICS =
            Boolean.getBoolean("bks_spellcraft.spellSpriteUploadDiagnostics");
    /**
     * Usage is tracked when either culling or diagnostics is on.
     */
    public static final boolean TRACK_USAGE = ENABLED || DIAGNOSTICS;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * 30 seconds expressed in nanoseconds.
     */
    private static final long REPORT_INTERVAL_NANOS = 30_000_000_000L;
    private static long ticks;
    private static long attempts;
    private static long suppressed;
    private static long visibleMarks;
    private static long reportStart = System.nanoTime();
    /**
     * A current count, raised in wrap and lowered on close, so the periodic reset leaves it alone.
     */
    private static int liveTickers;

    private SpellSpriteUploads() {}

    public static SpriteTicker wrap(SpellUploadGate gate, SpriteTicker delegate) {
        if (DIAGNOSTICS) liveTickers++;
        return new TrackedTicker(gate, delegate);
    }

    public static void markVisible(SpellUploadGate gate) {
        gate.markVisible();
        if (DIAGNOSTICS) visibleMarks++;
    }

    public static boolean suppressUpload(SpellUploadGate gate) {
        // The gate's decision is returned either way; only calls made during an animation tick are
        // counted.
        boolean skipped = gate.suppressUpload();
        if (DIAGNOSTICS && gate.insideAnimationTick()) {
            attempts++;
            if (skipped) suppressed++;
        }
        return skipped;
    }

    /**
     * Returns the counters accumulated since the last periodic reset.
     */
    public static Snapshot snapshot() {
        return new Snapshot(ENABLED, liveTickers, ticks, attempts, suppressed, visibleMarks);
    }

    public record Snapshot(boolean enabled, int liveTickers, long ticks, long uploadAttempts,
                           long suppressedUploads, long visibleMarks) {}

    private static void tickFinished() {
        if (!DIAGNOSTICS) return;
        ticks++;
        // Only check the clock every 1024 ticks.
        if ((ticks & 1023) != 0) return;
        long now = System.nanoTime();
        // Compares elapsed nanoseconds by subtraction rather than comparing absolute readings.
        if (now - reportStart < REPORT_INTERVAL_NANOS) return;
        LOGGER.info("SPELLCRAFT_SPRITE_UPLOADS enabled={} liveTickers={} elapsedMs={} ticks={} attempts={} suppressed={} drawnQuadMarks={}",
                ENABLED, liveTickers, (now - reportStart) / 1_000_000L, ticks, attempts,
                suppressed, visibleMarks);
        reportStart = now;
        // Resets the per-interval counters but not liveTickers.
        ticks = attempts = suppressed = visibleMarks = 0;
    }

    private static final class TrackedTicker implements SpriteTicker {
        private final SpellUploadGate gate;
        private final SpriteTicker delegate;
        /**
         * Guards close so the delegate is closed and liveTickers lowered at most once.
         */
        private boolean closed;

        private TrackedTicker(SpellUploadGate gate, SpriteTicker delegate) {
            this.gate = gate;
            this.delegate = delegate;
        }

        @Override
        public void m_247697_(int atlasWidth, int atlasHeight) {
            // Begin runs before the delegate and end in finally, so an exception never leaves the
            // gate inside an animation tick.
            gate.beginAnimationTick();
            try {
                delegate.m_247697_(atlasWidth, atlasHeight);
            } finally {
                gate.endAnimationTick();
                SpellSpriteUploads.tickFinished();
            }
        }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            try { delegate.close(); }
            finally { if (DIAGNOSTICS) liveTickers--; }
        }
    }
}
