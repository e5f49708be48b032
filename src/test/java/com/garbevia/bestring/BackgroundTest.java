/*
 * Tests the app's background behaviour against a StandIns server started fresh in setUp. Each test
 * builds its own host and finishes in tearDown. Name order makes bootCompletedStartsTheApp run
 * first. The helpers read the toolbar's Wi-Fi icon colour by drawing it into a bitmap (real pixels
 * need NATIVE graphics). They also open the network dialog, read its label and value rows as
 * screen text, and close it again. This lets await conditions poll the indicator and the dialog
 * over and over.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The connectivity indicator and the heartbeat, the status report and its pushes, and the
 * boot, charger and Wi-Fi broadcasts. The boot test runs first: a booting tablet starts a new process, and the app's
 * statics live on between the tests of a class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackgroundTest {

    private StandIns standIns;
    /**
     * Null until a test creates it, which tearDown allows for.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /** The colour the toolbar's Wi-Fi icon is drawn in (its first opaque pixel). */
    private static int wifiIconColour(AppHost host) {
        return opaqueColour(((Toolbar) host.find("toolbar")).getMenu().findItem(R.id.action_wifi).getIcon());
    }

    private static int opaqueColour(Drawable icon) {
        // A fixed 48 x 48 canvas is enough because only the first fully opaque pixel's colour is
        // used, not its position.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 48, 48);
        icon.draw(new Canvas(bitmap));
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                // The alpha is the top byte, and the unsigned shift keeps it as 0..255.
                // Semi-transparent edge pixels are passed over, so the colour returned is the
                // icon's solid fill, with alpha included.
                if ((bitmap.getPixel(x, y) >>> 24) == 0xFF) return bitmap.getPixel(x, y);
            }
        }
        // A fully transparent icon has no colour to compare.
        throw new AssertionError("no opaque pixel");
    }

    /** Opens the toolbar's network dialog (or one of its detail dialogs), reads it and closes it. */
    private static String networkDialog(AppHost host, String detailButton) {
        // The detail dialog is closed before the main one. That leaves the screen as it was, so
        // the helper can run repeatedly inside an await.
        try {
            host.menu("action_wifi");
            if (detailButton != null) host.click(detailButton);
            String screen = host.screen();
            if (detailButton != null) host.back();
            host.back();
            return screen;
        } catch (InterruptedException e) {
            // Wrapped unchecked so callers, including the await conditions, need not handle it.
            throw new IllegalStateException(e);
        }
    }

    /** The value beside a label in a dialog's label/value rows. */
    private static String row(String screen, String label) {
        // Each trimmed line is one view. A label row looks like TextView "Wi-Fi", and its value is
        // the line right after it. For example, TextView "Down" gives "Down". A label not on
        // screen gives null.
        List<String> lines = screen.lines().map(String::trim).collect(Collectors.toList());
        int i = lines.indexOf("TextView \"" + label + "\"");
        return i < 0 ? null : lines.get(i + 1).replaceAll("^TextView \"(.*)\"$", "$1");
    }

    @Test
    public void bootCompletedStartsTheApp() throws Exception {
        // boot() stands in for the tablet's start-up broadcast instead of an app launch, with no
        // joinWifi.
        host = new AppHost().plugCardReader().boot();
        assertTrue(host.screen(), host.awaitActivity(40_000, CompanyLoginActivity.class));
    }

    @Test
    public void chargerAndWifiChangesReachTheApp() throws Exception {
        host = new AppHost().plugCardReader().joinWifi().start();
        SettingsTest.toCompanyLogin(host);
        host.charger(true);
        assertTrue(ShadowToast.showedToast("Power connected: true"));
        // The battery text is read right after the charger broadcast, without waiting.
        assertEquals("80%", host.text("battery_percentage"));
        assertTrue(host.await(20_000, () -> standIns.server.statusReports().stream().anyMatch(r ->
                r.has("powerConnected") && r.get("powerConnected").getAsBoolean())));

        // The icon is compared to the red colour resource as a full ARGB int.
        int red = ContextCompat.getColor(host.top(), R.color.indicator_red);
        host.wifiChanged(false);
        // Read right after the broadcast, without waiting, so the red tint must already be
        // applied.
        assertEquals(red, wifiIconColour(host));
        assertTrue(row(networkDialog(host, null), "Wi-Fi").startsWith("Down"));
        host.wifiChanged(true);
        // the receiver's own events (the Wi-Fi callback's carry a "source"), uploaded once the queues drain
        assertTrue(host.await(20_000, () -> List.of("WIFI_DISCONNECTED", "WIFI_CONNECTED").stream().allMatch(action ->
                standIns.server.logs().stream().map(l -> l.get("eventTabletMessage").getAsString())
                        .anyMatch(m -> m.contains("\"action\":\"" + action + "\"") && !m.contains("\"source\"")))));
    }

    @Test
    public void theIndicatorTurnsRedWhenTheServersStopAndGreenWhenTheyAreBack() throws Exception {
        host = new AppHost().plugCardReader().joinWifi().start();
        SettingsTest.toCompanyLogin(host);
        // The untinted drawable's own colour, for comparing against the toolbar icon when no red
        // tint is applied.
        int plain = opaqueColour(ContextCompat.getDrawable(host.top(), R.drawable.ic_action_wifi_on));
        int red = ContextCompat.getColor(host.top(), R.color.indicator_red);
        assertTrue(host.screen(), host.await(30_000, () -> wifiIconColour(host) == plain));
        assertEquals("Up", row(networkDialog(host, null), "POS services"));

        // Every server is stopped, so every check the app makes fails.
        for (StandInServer.Server server : StandInServer.Server.values()) standIns.server.stop(server);
        assertTrue(host.await(30_000, () -> wifiIconColour(host) == red));
        // the next heartbeat (a minute after the last) finds the servers gone
        assertTrue(host.await(75_000, () -> "Not reachable".equals(row(networkDialog(host, null), "Cashless"))));
        String dialog = networkDialog(host, null);
        assertEquals("Not reachable", row(dialog, "POS services"));
        assertEquals("Not connected", row(dialog, "Internet"));
        assertTrue(row(networkDialog(host, "btn_servers_detail"), "POS Cloud 1").startsWith("Failed"));
        // The Wi-Fi detail still names the gateway while every server is down.
        assertEquals("127.0.0.1", row(networkDialog(host, "btn_wifi_detail"), "Gateway"));

        // With the servers back, the indicator must return to its untinted colour within 30
        // seconds.
        for (StandInServer.Server server : StandInServer.Server.values()) standIns.server.start(server);
        assertTrue(host.await(30_000, () -> wifiIconColour(host) == plain));
    }

    @Test
    public void theStatusReportReachesTheServerAndItsAnswerPushesAMenuSyncAndTheReaderFirmware() throws Exception {
        host = new AppHost().plugCardReader().start();
        // Location row 1 is expected to be menu 1 at location 101, with user 201, in the report
        // below.
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        assertTrue(host.await(20_000, () -> standIns.server.statusReports().stream().anyMatch(r ->
                r.has("menuId") && r.get("menuId").getAsLong() == 1 && r.get("locationId").getAsLong() == 101)));
        // The newest report is read only after the await saw a matching one.
        JsonObject report = standIns.server.statusReports().get(standIns.server.statusReports().size() - 1);
        assertEquals("6.1.60-542", report.get("appVersion").getAsString());
        assertEquals(201, report.get("userId").getAsLong());
        assertTrue(report.get("tabletId").getAsLong() > 0);

        // Counted before the checkpoint is bumped, so the await below sees only fetches caused by
        // the bump. The "?" keeps requests for menus such as 12 out of the count.
        long menuSyncs = standIns.server.requests().stream().filter(r -> r.startsWith("POS GET /api/v5/companies/1/menus/1?")).count();
        standIns.server.bumpMenuCheckpoint(1, 101, true);
        assertTrue(host.await(30_000, () -> standIns.server.requests().stream()
                .filter(r -> r.startsWith("POS GET /api/v5/companies/1/menus/1?")).count() > menuSyncs));

        // the reader is asked to update to the announced firmware (the reader's update server answers)
        standIns.server.setWalkerVersions("9.99.99", null);
        // The firmware version goes in the first argument of setWalkerVersions. The config version
        // goes in the second, as in CardPaymentTest.
        assertTrue(host.await(30_000, () -> host.shows("\"Firmware Update Result\"")));
    }
}
