package com.garbevia.bestring.utils;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-local store of the latest indicator state for each network diagnostic
 * indicator (Wi-Fi / Local Network / Internet / Servers).
 *
 * Producers write into this table via {@link #update}. Consumers read via
 * {@link #get}, {@link #getDisplayState}, {@link #worstState} and {@link #snapshot}.
 *
 * Every row carries the {@code lastUpdateMs} timestamp. Rows older than
 * {@link #STALE_THRESHOLD_MS} are reported as {@link IndicatorState#STALE}.
 *
 * Backed by a {@link ConcurrentHashMap} keyed by {@link Indicator}. Reads and writes
 * are atomic at the row level. No {@code synchronized} blocks.
 */
public final class IndicatorStatusTable {

    /** What indicator the row represents. */
    public enum Indicator {
        WIFI,
        LOCAL_NETWORK,
        INTERNET,
        SERVERS
    }

    /** Display state. */
    public enum IndicatorState {
        GREEN,
        YELLOW,
        RED,
        UNKNOWN,
        STALE
    }

    /** Where the row's update came from. */
    public enum IndicatorSource {
        HEARTBEAT_PROBE,
        VOLLEY_OBSERVATION,
        WIFI_BROADCAST,
        NS_PEER
    }

    /** Value object stored per indicator. Immutable — replace the row to update. */
    public static final class IndicatorRow {
        public final IndicatorState color;
        public final long lastUpdateMs;
        public final IndicatorSource source;
        /** Short reason text for the row. */
        public final String reason;
        /** Optional raw payload. May be null. */
        public final Object rawPayload;

        public IndicatorRow(IndicatorState color,
                            long lastUpdateMs,
                            IndicatorSource source,
                            String reason,
                            Object rawPayload) {
            this.color = color;
            this.lastUpdateMs = lastUpdateMs;
            this.source = source;
            this.reason = reason;
            this.rawPayload = rawPayload;
        }
    }

    /** A row older than this renders as {@link IndicatorState#STALE}. */
    public static final long STALE_THRESHOLD_MS = 3 * 60 * 1000L;

    /**
     * Holds at most one row per Indicator; a write replaces the whole row, so readers never see a
     * half-updated row.
     */
    private static final Map<Indicator, IndicatorRow> ROWS = new ConcurrentHashMap<>();

    private IndicatorStatusTable() {
    }

    /** Write a fresh row stamped with the current time. */
    public static void update(Indicator indicator,
                              IndicatorState color,
                              IndicatorSource source,
                              String reason,
                              Object rawPayload) {
        // The timestamp is taken here, not from the caller, so staleness is always measured from
        // the moment of the write.
        ROWS.put(indicator, new IndicatorRow(
                color,
                System.currentTimeMillis(),
                source,
                reason,
                rawPayload));
    }

    /** Read a row. Returns {@code null} if no producer has ever written it. */
    public static IndicatorRow get(Indicator indicator) {
        return ROWS.get(indicator);
    }

    /**
     * Read a row's display state: missing rows map to {@link IndicatorState#UNKNOWN},
     * rows older than {@link #STALE_THRESHOLD_MS} to {@link IndicatorState#STALE},
     * otherwise the row's stored colour.
     */
    public static IndicatorState getDisplayState(Indicator indicator) {
        IndicatorRow row = ROWS.get(indicator);
        if (row == null) return IndicatorState.UNKNOWN;
        long now = System.currentTimeMillis();
        // Strictly older than 3 minutes (180000 ms); a row exactly 180000 ms old still shows its
        // colour.
        if (now - row.lastUpdateMs > STALE_THRESHOLD_MS) return IndicatorState.STALE;
        return row.color;
    }

    /**
     * Worst display state across all four indicators.
     * RED > YELLOW > GREEN; when only UNKNOWN/STALE are present the result is STALE.
     */
    public static IndicatorState worstState() {
        boolean anyRed = false;
        boolean anyYellow = false;
        boolean anyGreen = false;
        // Iterates in enum order; returns as soon as any RED is seen since nothing ranks higher.
        for (Indicator ind : Indicator.values()) {
            IndicatorState s = getDisplayState(ind);
            switch (s) {
                case RED: anyRed = true; break;
                case YELLOW: anyYellow = true; break;
                case GREEN: anyGreen = true; break;
                case STALE:
                case UNKNOWN:
                default:
                    // UNKNOWN/STALE never elevate the result.
                    break;
            }
            if (anyRed) return IndicatorState.RED;
        }
        if (anyYellow) return IndicatorState.YELLOW;
        if (anyGreen) return IndicatorState.GREEN;
        // Reached when every indicator is UNKNOWN or STALE, including a table that has never been
        // written.
        return IndicatorState.STALE;
    }

    /** Copy of the live table. */
    public static Map<Indicator, IndicatorRow> snapshot() {
        EnumMap<Indicator, IndicatorRow> copy = new EnumMap<>(Indicator.class);
        // Copies row references into an EnumMap; the rows are immutable, so the copy cannot change
        // under the caller, and its iteration follows enum order.
        copy.putAll(ROWS);
        return copy;
    }
}
