/*
 * Builds the diagnostic payload behind a help request from live snapshots. It walks the four
 * network layers bottom-up (Wi-Fi, local network, internet, servers) to find the lowest layer that
 * is neither GREEN nor UNKNOWN, then records every layer and marks the ones above that layer as
 * suppressed. The per-layer map and the failing layer feed the headline, the one-line summary, the
 * layer-specific extras and the timestamp. `build` then adds identity from shared preferences, the
 * app version, card-reader state and the operator note. Issue detection runs last because it reads
 * fields filled in earlier.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.garbevia.bestring.R;
import com.garbevia.bestring.activities.BaseActivity;
import com.garbevia.tools.devices.impl.EmvSwipeReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bundles the diagnostic payload for the Get Help request.
 *
 * It is a pure data-shaping helper: it reads from {@link IndicatorStatusTable}
 * and {@link BaseActivity}'s probe caches and produces a POJO. No UI dependencies
 * beyond {@link Context} for resource and preference access.
 */
public final class HelpRequestBuilder {

    /** Issue kinds. */
    public enum IssueKind {
        NETWORK,
        CC_READER
    }

    /** Single detected issue. */
    public static final class Issue {
        public final IssueKind kind;
        public final String headline;
        public final String summary;

        public Issue(IssueKind kind, String headline, String summary) {
            this.kind = kind;
            this.headline = headline;
            this.summary = summary;
        }
    }

    /** Per-layer detail. */
    public static final class LayerEntry {
        /**
         * May be STALE as well as a colour, because the display state turns any row older than the
         * table's threshold into STALE.
         */
        public final IndicatorStatusTable.IndicatorState displayState;
        /**
         * True only for layers above the lowest failing one. `glyph` renders suppressed layers as
         * "-" whatever their state.
         */
        public final boolean suppressed;
        public final String reason;
        /**
         * Boxed so that it can be null when no producer has ever written a row for this layer.
         */
        public final Long lastUpdateMs;

        LayerEntry(IndicatorStatusTable.IndicatorState displayState,
                   boolean suppressed,
                   String reason,
                   Long lastUpdateMs) {
            this.displayState = displayState;
            this.suppressed = suppressed;
            this.reason = reason;
            this.lastUpdateMs = lastUpdateMs;
        }
    }

    /**
     * The payload the Get Help button assembles.
     */
    public static final class HelpRequestPayload {

        /** Identity / device. Fields stay null when the value is unavailable. */
        public Long    tabletId;
        public String  deviceId;
        public String  assetId;
        public String  companyName;
        public String  clerkName;
        public Long    locationGroupId;
        public String  locationGroupName;
        public String  locationName;

        /** App version. Both integer and human string so it's easy to compare/display. */
        public String appVersion;
        public int    versionCode;

        /** Network detail. */
        public IndicatorStatusTable.Indicator lowestFailingLayer;
        public String headline;
        public String layerSummary;
        public Map<IndicatorStatusTable.Indicator, LayerEntry> layers;

        /** Extra detail for the lowest failing layer (e.g. "ssid", "dns", "hosts"). */
        public Map<String, Object> specifics;

        /** Detected issues. */
        public List<Issue> issues;

        /** Last update time of the lowest failing layer. {@code null} if no layer is failing. */
        public Long firstSeenMs;

        /** CC reader state. */
        public boolean ccReaderConnected;
        public String  ccReaderSerialNumber;
        public String  ccReaderFirmwareVersion;

        /** Free-text note typed by the operator (may be empty). */
        public String userNote;
    }

    /** Stateless utility — no instances. */
    private HelpRequestBuilder() {}

    /**
     * Assemble a fresh {@link HelpRequestPayload} from the live snapshots. Reads from
     * {@link IndicatorStatusTable} and the {@link BaseActivity} probe caches; reads
     * clerk/tablet identity from {@link SharedPreferences}. Headline, layer summary and
     * detected issues are derived here as well.
     */
    public static HelpRequestPayload build(Context ctx, String userNote) {
        HelpRequestPayload payload = new HelpRequestPayload();

        // Lowest layer that is neither GREEN nor UNKNOWN; layers above it are marked suppressed.
        IndicatorStatusTable.Indicator lowestFailing = null;
        // STALE, YELLOW and RED all count as failing here, and UNKNOWN is skipped like GREEN. For
        // example, WIFI GREEN, LOCAL_NETWORK UNKNOWN and INTERNET RED give INTERNET.
        for (IndicatorStatusTable.Indicator ind : new IndicatorStatusTable.Indicator[]{
                IndicatorStatusTable.Indicator.WIFI,
                IndicatorStatusTable.Indicator.LOCAL_NETWORK,
                IndicatorStatusTable.Indicator.INTERNET,
                IndicatorStatusTable.Indicator.SERVERS }) {
            IndicatorStatusTable.IndicatorState s = IndicatorStatusTable.getDisplayState(ind);
            if (s != IndicatorStatusTable.IndicatorState.GREEN
                    && s != IndicatorStatusTable.IndicatorState.UNKNOWN) {
                lowestFailing = ind;
                break;
            }
        }

        // Layer detail.
        Map<IndicatorStatusTable.Indicator, LayerEntry> layers = new LinkedHashMap<>();
        // The flag is raised only after the failing layer is stored, so that layer itself stays
        // unsuppressed. With LOCAL_NETWORK failing, WIFI and LOCAL_NETWORK are unsuppressed while
        // INTERNET and SERVERS are suppressed. When nothing fails, `lowestFailing` is null, `ind`
        // never equals it, and no layer is suppressed.
        boolean suppressUpper = false;
        for (IndicatorStatusTable.Indicator ind : new IndicatorStatusTable.Indicator[]{
                IndicatorStatusTable.Indicator.WIFI,
                IndicatorStatusTable.Indicator.LOCAL_NETWORK,
                IndicatorStatusTable.Indicator.INTERNET,
                IndicatorStatusTable.Indicator.SERVERS }) {
            IndicatorStatusTable.IndicatorRow row = IndicatorStatusTable.get(ind);
            IndicatorStatusTable.IndicatorState display = IndicatorStatusTable.getDisplayState(ind);
            // Insertion order is kept by the LinkedHashMap, and `layerSummary` depends on it to
            // print the layers bottom-up.
            layers.put(ind, new LayerEntry(
                    display,
                    suppressUpper,
                    row != null ? row.reason : null,
                    row != null ? row.lastUpdateMs : null));
            if (ind == lowestFailing) {
                suppressUpper = true;
            }
        }
        payload.layers = layers;
        payload.lowestFailingLayer = lowestFailing;

        // Headline + summary line.
        payload.headline = headlineFor(ctx, lowestFailing, layers);
        payload.layerSummary = layerSummary(layers);

        // Specifics — what's worth showing to an operator/CC tech.
        payload.specifics = specificsFor(lowestFailing);

        // First-seen.
        payload.firstSeenMs = firstSeenMsFor(lowestFailing, layers);

        // Tablet + identity from SharedPreferences.
        SharedPreferences sp = ctx.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // A missing tablet id stays 0 here rather than becoming null.
        payload.tabletId = sp.getLong("com.garbevia.bestring.pref.TABLET_ID", 0L);
        try {
            // Any exception is swallowed, which leaves `deviceId` null.
            payload.deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignore) {}
        payload.assetId = sp.getString("com.garbevia.bestring.pref.ASSET_ID", null);
        payload.companyName = sp.getString("com.garbevia.bestring.pref.COMPANY_NAME", null);
        payload.clerkName = sp.getString("com.garbevia.bestring.pref.USER_NAME", null);
        long lgId = sp.getLong("com.garbevia.bestring.pref.LOCATION_GROUP_ID", 0L);
        // Zero or negative ids, including the 0 default for a missing key, become null.
        payload.locationGroupId = lgId > 0 ? lgId : null;
        payload.locationGroupName = sp.getString("com.garbevia.bestring.pref.LOCATION_GROUP_NAME", null);
        payload.locationName = sp.getString("com.garbevia.bestring.pref.LOCATION_NAME", null);

        // App version.
        payload.appVersion = "6.1.60-542";
        payload.versionCode = 542;

        // CC reader state (best-effort).
        try {
            // All three reads share one try block. If `isConnected` throws, `ccReaderConnected`
            // stays false and a CC_READER issue is reported. If the serial read throws, the
            // firmware field stays null too.
            payload.ccReaderConnected = EmvSwipeReader.isConnected();
            payload.ccReaderSerialNumber = EmvSwipeReader.getSerialNumber();
            payload.ccReaderFirmwareVersion = EmvSwipeReader.getFirmwareVersion();
        } catch (Exception ignore) {}

        payload.userNote = userNote;

        // Issue detection — derived from layers + CC reader state.
        payload.issues = detectIssues(payload);

        return payload;
    }

    /** Issue detection — keeps the list flat and small. */
    private static List<Issue> detectIssues(HelpRequestPayload payload) {
        List<Issue> issues = new ArrayList<>();
        if (payload.lowestFailingLayer != null) {
            issues.add(new Issue(IssueKind.NETWORK, payload.headline, payload.layerSummary));
        }
        if (!payload.ccReaderConnected) {
            issues.add(new Issue(IssueKind.CC_READER,
                    "CC reader not connected",
                    "Reader USB / Bluetooth link is down."));
        }
        return issues;
    }

    /**
     * Returns the no-issue string when nothing fails. Otherwise only YELLOW selects the yellow
     * headline, and every other state, RED or STALE, selects the red one.
     */
    private static String headlineFor(Context ctx,
                                      IndicatorStatusTable.Indicator lowestFailing,
                                      Map<IndicatorStatusTable.Indicator, LayerEntry> layers) {
        if (lowestFailing == null) {
            return ctx.getString(R.string.str_get_help_no_issue);
        }
        // The lookup cannot return null, because `build` puts all four layers into the map.
        IndicatorStatusTable.IndicatorState s = layers.get(lowestFailing).displayState;
        int resId;
        switch (lowestFailing) {
            case WIFI:           resId = (s == IndicatorStatusTable.IndicatorState.YELLOW)
                                          ? R.string.str_get_help_wifi_yellow_headline
                                          : R.string.str_get_help_wifi_red_headline; break;
            case LOCAL_NETWORK:  resId = (s == IndicatorStatusTable.IndicatorState.YELLOW)
                                          ? R.string.str_get_help_local_yellow_headline
                                          : R.string.str_get_help_local_red_headline; break;
            case INTERNET:       resId = (s == IndicatorStatusTable.IndicatorState.YELLOW)
                                          ? R.string.str_get_help_internet_yellow_headline
                                          : R.string.str_get_help_internet_red_headline; break;
            case SERVERS:
            // The default branch maps any other indicator value to the servers headlines.
            default:             resId = (s == IndicatorStatusTable.IndicatorState.YELLOW)
                                          ? R.string.str_get_help_servers_yellow_headline
                                          : R.string.str_get_help_servers_red_headline; break;
        }
        return ctx.getString(resId);
    }

    /**
     * Joins the layers in map order with a spaced middle dot. For example, with LOCAL_NETWORK red
     * it yields "Wi-Fi ✓ · Local Network ✗ · Internet - · Servers -", since the two upper layers
     * are suppressed.
     */
    private static String layerSummary(Map<IndicatorStatusTable.Indicator, LayerEntry> layers) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<IndicatorStatusTable.Indicator, LayerEntry> e : layers.entrySet()) {
            if (sb.length() > 0) sb.append(" \u00b7 ");
            sb.append(label(e.getKey())).append(" ").append(glyph(e.getValue()));
        }
        return sb.toString();
    }

    private static String label(IndicatorStatusTable.Indicator ind) {
        switch (ind) {
            case WIFI:          return "Wi-Fi";
            case LOCAL_NETWORK: return "Local Network";
            case INTERNET:      return "Internet";
            case SERVERS:       return "Servers";
        }
        // Reached only for an enum value without a label above, in which case the raw constant
        // name is printed.
        return ind.name();
    }

    private static String glyph(LayerEntry e) {
        // Suppression wins over the stored state, so a layer above the failure shows "-" even when
        // it is GREEN.
        if (e.suppressed) return "-";
        switch (e.displayState) {
            case GREEN:   return "\u2713";
            case YELLOW:  return "!";
            case RED:     return "\u2717";
            case STALE:   return "?";
            case UNKNOWN:
            default:      return "-";
        }
    }

    /**
     * Returns an empty map when no layer fails. Each failing layer contributes its own keys: Wi-Fi
     * details, gateway with DHCP lease and DNS, the internet anchor host and its probe result, or
     * the per-server probe results.
     */
    private static Map<String, Object> specificsFor(IndicatorStatusTable.Indicator lowestFailing) {
        Map<String, Object> specifics = new LinkedHashMap<>();
        if (lowestFailing == null) return specifics;
        switch (lowestFailing) {
            case WIFI: {
                WifiSnapshot snap = BaseActivity.getWifiSnapshot();
                if (snap != null) {
                    specifics.put("ssid", snap.ssid);
                    specifics.put("bssid", snap.bssid);
                    // Integer.MIN_VALUE is treated as "no signal reading" and stored as null.
                    specifics.put("rssi", snap.rssi == Integer.MIN_VALUE ? null : snap.rssi);
                    specifics.put("ip", snap.ip);
                    specifics.put("gateway", snap.gatewayIp);
                }
                break;
            }
            case LOCAL_NETWORK: {
                WifiSnapshot snap = BaseActivity.getWifiSnapshot();
                if (snap != null) {
                    specifics.put("gatewayIp", snap.gatewayIp);
                    specifics.put("dhcpLeaseRemainingSeconds", snap.dhcpLeaseRemainingSeconds);
                }
                // The DNS result is added even when there is no Wi-Fi snapshot.
                specifics.put("dns", BaseActivity.getDnsProbeResult());
                break;
            }
            case INTERNET: {
                specifics.put("anchorHost", BaseActivity.getInternetAnchorHost());
                specifics.put("result", BaseActivity.getInternetProbeResult());
                break;
            }
            case SERVERS: {
                specifics.put("hosts", BaseActivity.getServerProbeResults());
                break;
            }
        }
        return specifics;
    }

    private static Long firstSeenMsFor(IndicatorStatusTable.Indicator lowestFailing,
                                       Map<IndicatorStatusTable.Indicator, LayerEntry> layers) {
        // Returns null when nothing fails, or when the failing layer has no entry in the map.
        if (lowestFailing == null) return null;
        LayerEntry e = layers.get(lowestFailing);
        return e != null ? e.lastUpdateMs : null;
    }
}
