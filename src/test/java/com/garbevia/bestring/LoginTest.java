package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.ListView;

import com.garbevia.bestring.activities.AppInitializationActivity;
import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.LocationGroupListActivity;
import com.garbevia.bestring.activities.UserLoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The minimum version, company login (online and offline), the toolbar refresh, a new FCM token. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        host = new AppHost().plugCardReader().start();
        // A first start can be slow, so up to forty seconds are allowed to reach company login.
        assertTrue(host.screen(), host.awaitActivity(40_000, CompanyLoginActivity.class));
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /** Types the credentials on the company login screen and clicks login. */
    static void companyLogin(AppHost host, String username, String password) throws InterruptedException {
        host.type("username", username);
        host.type("password", password);
        host.click("btn_login");
    }

    /**
     * Matches the server's records on _androidId against this device's ID; orElseThrow fails when
     * no record matches.
     */
    private JsonObject thisTablet() {
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return standIns.server.tablets().stream()
                .filter(t -> t.has("_androidId") && t.get("_androidId").getAsString().equals(androidId))
                .findFirst().orElseThrow();
    }

    @Test
    public void aNewFcmTokenReachesTheTabletRecord() throws Exception {
        host.deliverFcmToken("fcm-token-7");
        // Polls for up to ten seconds, because the token reaches the server asynchronously.
        assertTrue(thisTablet().toString(), host.await(10_000,
                () -> new JsonPrimitive("fcm-token-7").equals(thisTablet().get("_firebaseToken"))));
    }

    @Test
    public void companyLoginShowsTheErrorOnAWrongPasswordAndOpensTheGroupsOnTheRightOne() throws Exception {
        companyLogin(host, "demo", "wrong");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("Login failed. Check the username and password.")));
        assertTrue(host.top() instanceof CompanyLoginActivity);
        host.click("btn_ok");

        companyLogin(host, "demo", "demo1234");
        assertTrue(host.screen(), host.awaitActivity(10_000, LocationGroupListActivity.class));
        assertTrue(host.screen(), host.shows("Summer Music Festival") && host.shows("Riverside Arena"));
        // The tablet id comes from the server's own record, and the companies request must carry
        // it as tabletId.
        long tabletId = thisTablet().get("id").getAsLong();
        assertTrue(standIns.server.requests().contains("POS GET /api/v3/companies?tabletId=" + tabletId + " -> 200"));
    }

    /** The refresh stores what the server says (a group turned inactive); with the server down the saved credentials log in. */
    @Test
    public void refreshResyncsTheCompanyAndTheServerDownFallsBackToTheSavedCredentials() throws Exception {
        companyLogin(host, "demo", "demo1234");
        assertTrue(host.screen(), host.awaitActivity(10_000, LocationGroupListActivity.class));
        host.click("list_view#" + SetupFlowTest.rowOf(host, "list_view", "Summer Music Festival"));
        assertTrue(host.screen(), host.awaitActivity(20_000, UserLoginActivity.class));
        host.back();
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, CompanyLoginActivity.class));

        // Group 11 is turned inactive only on the server; the app learns of it through the
        // refresh.
        standIns.server.setLocationGroupActive(11, false);
        // Requests before this index belong to the login, so only the later ones are examined as
        // the refresh.
        int before = standIns.server.requests().size();
        host.menu("action_refresh");
        assertTrue(host.screen(), host.await(20_000, () -> standIns.server.requests().stream()
                .anyMatch(r -> r.startsWith("POS GET /api/v2/companies/1/locations"))));
        // Keeps only company and menu calls and cuts each entry at the query string or the status
        // arrow, so the comparison is on method and path alone.
        List<String> refresh = standIns.server.requests().subList(before, standIns.server.requests().size()).stream()
                .filter(r -> r.startsWith("POS GET /api/v2/companies/1") || r.startsWith("POS GET /api/v5/companies/1/menus"))
                .map(r -> r.replaceAll("( -> |[?]).*", "")).collect(Collectors.toList());
        // The refresh fetches company, users, menus and locations, in exactly this order.
        assertEquals(List.of("POS GET /api/v2/companies/1", "POS GET /api/v2/companies/1/users",
                "POS GET /api/v5/companies/1/menus", "POS GET /api/v2/companies/1/locations"), refresh);
        // Half a second of pumping lets the refresh finish; no dialog may remain after it.
        host.pump(500);
        assertTrue(host.screen(), host.topDialog() == null);

        // With the POS server down, a wrong password cannot be checked online and the lost
        // connection is reported instead.
        standIns.server.stop(StandInServer.Server.POS);
        companyLogin(host, "demo", "wrong");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("No connection to the server.")));
        assertTrue(host.top() instanceof CompanyLoginActivity);
        host.click("btn_ok");
        // The right password matches the credentials saved at the earlier online login, so the
        // login goes ahead offline.
        companyLogin(host, "demo", "demo1234");
        assertTrue(host.screen(), host.awaitActivity(10_000, LocationGroupListActivity.class));
        ListView groups = (ListView) host.find("list_view");
        // Only one group remains, because the refresh stored the other one as inactive.
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals("Summer Music Festival", groups.getAdapter().getItem(0).toString());
    }

    /** A server minimum above this build (542) stops the login; a screen's status report stores it, and it stops the next start. */
    @Test
    public void minimumVersionAboveThisBuildBlocksLoginAndTheNextStart() throws Exception {
        // 600 is above this build's 542.
        standIns.server.setMinApkVersion(600);
        companyLogin(host, "demo", "demo1234");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("A new version of the app is required.")));
        assertTrue(host.top() instanceof CompanyLoginActivity);

        // A fresh app start in the same test: the stored minimum is shown again at company login.
        host.stop();
        host = new AppHost().start();
        assertTrue(host.screen(), host.awaitActivity(40_000, CompanyLoginActivity.class));
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("A new version of the app is required.")));

        host.stop();
        host = new AppHost().start();
        // By the third start, the stored minimum stops the app at its initialization screen; two
        // seconds of pumping confirm that it stays there.
        assertTrue(host.screen(), host.await(40_000, () -> host.shows("A new version of the app is required.")));
        host.pump(2_000);
        assertTrue(host.screen(), host.top() instanceof AppInitializationActivity);
    }
}
