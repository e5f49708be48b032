/*
 * Checks the first start of the app against a fresh StandIns server and a freshly started host
 * with the card reader plugged. The test waits for the company login, then looks up the server's
 * tablet records by this device's ANDROID_ID. It checks that exactly one record exists, that it
 * has a positive id, and that the tablet's Wi-Fi configuration holds only the server's remaining
 * network.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts under BestRingApp, registers the tablet, saves the SSID list and shows the company login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        // The host is started with the card reader plugged but without joinWifi.
        host = new AppHost().plugCardReader().start();
    }

    @After
    public void tearDown() {
        // The host is stopped before the server goes away. The null checks cover a setUp that
        // failed partway.
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    @Test
    public void firstStartRegistersTheTabletAndOpensCompanyLogin() throws Exception {
        assertTrue(host.top().getApplication() instanceof BestRingApp);
        assertTrue(host.screen(), host.awaitActivity(40_000, CompanyLoginActivity.class));
        String androidId = Settings.Secure.getString(host.top().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Filtering by ANDROID_ID ignores any other tablet the server holds. A size of 1 also
        // shows the registration was not sent twice.
        List<JsonObject> registered = standIns.server.tablets().stream()
                .filter(t -> t.has("_androidId") && t.get("_androidId").getAsString().equals(androidId))
                .collect(Collectors.toList());
        assertEquals(1, registered.size());
        JsonObject tablet = registered.get(0);
        assertTrue(host.screen().contains("#username"));
        assertTrue(tablet.toString(), tablet.get("id").getAsLong() > 0);
        // the server's SSID list is saved: the deleted network is left out
        WifiManager wifi = (WifiManager) host.top().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<String> ssids = wifi.getConfiguredNetworks().stream().map(c -> c.SSID).collect(Collectors.toList());
        // WifiConfiguration stores an SSID inside double quotes. A list of exactly one entry shows
        // the deleted network was not added.
        assertEquals(List.of("\"Festival-Staff\""), ssids);
    }
}
