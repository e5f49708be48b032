/*
 * Robolectric tests of the path from the company login to the selling screen, and of what sends a
 * clerk back: a second start, Back, an inactive group and a removed clerk. The static helpers
 * toClerkLogin, toSellingScreen and rowOf form the shared walk that the other test classes use.
 * toSellingScreen calls toClerkLogin and allows for the app skipping the location or menu list.
 * Checks read the screen, what standIns.server saw, and the app's preferences file for the clerk
 * it remembers.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.LocationGroupListActivity;
import com.garbevia.bestring.activities.LocationListActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.MenuListActivity;
import com.garbevia.bestring.activities.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Location group, clerk, location and menu up to the selling screen, later starts, logout, inactive group, removed clerk. */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        // The host starts with a card reader plugged in. The second start in the first test
        // creates a host without one.
        host = new AppHost().plugCardReader().start();
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /** From a started host: company demo, group "Summer Music Festival", the clerk, the location row (0 Food Court Kiosk, 1 Main Stage Bar, 2 VIP Lounge; skipped when the clerk has one), waits for the loaded selling screen. */
    public static void toSellingScreen(AppHost host, String clerk, String password, int locationRow) throws Exception {
        toClerkLogin(host);
        host.type("username", clerk);
        host.type("password", password);
        host.click("btn_login");
        // After login the app shows the location list, or goes straight to the menu when the clerk
        // has one location, so the wait accepts either.
        assertTrue(host.screen(), host.await(10_000, () -> host.top() instanceof LocationListActivity || host.top() instanceof MenuActivity));
        // The row is clicked only when the location list actually shows.
        if (host.top() instanceof LocationListActivity) host.click("list_view#" + locationRow);
        // the VIP Lounge serves two menus: the one of its name is picked
        assertTrue(host.screen(), host.await(10_000, () -> host.top() instanceof MenuListActivity && !host.top().isFinishing() || host.top() instanceof MenuActivity));
        if (host.top() instanceof MenuListActivity) host.click("list_view#" + rowOf(host, "list_view", "VIP Lounge"));
        assertTrue(host.screen(), host.awaitActivity(10_000, MenuActivity.class));
        // The menu counts as loaded once no dialog is open and product_list has rows.
        assertTrue(host.screen(), host.await(20_000, () -> host.topDialog() == null
                && ((AdapterView<?>) host.find("product_list")).getCount() > 0));
    }

    /** From a started host: logs in to company demo and picks "Summer Music Festival". */
    static void toClerkLogin(AppHost host) throws Exception {
        // Allows up to 40 s for the first screen of a fresh start.
        assertTrue(host.screen(), host.awaitActivity(40_000, CompanyLoginActivity.class));
        LoginTest.companyLogin(host, "demo", "demo1234");
        assertTrue(host.screen(), host.awaitActivity(10_000, LocationGroupListActivity.class));
        host.click("list_view#" + rowOf(host, "list_view", "Summer Music Festival"));
        assertTrue(host.screen(), host.awaitActivity(20_000, UserLoginActivity.class));
    }

    /** The row of the list showing this text. */
    static int rowOf(AppHost host, String listId, String text) {
        AdapterView<?> list = (AdapterView<?>) host.find(listId);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by String.valueOf of their item, so the item's toString must equal
            // the shown text. The first match is returned.
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) return i;
        }
        throw new AssertionError("no row \"" + text + "\"\n" + host.screen());
    }

    private static List<String> rows(AppHost host, String listId) {
        AdapterView<?> list = (AdapterView<?>) host.find(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(String.valueOf(list.getItemAtPosition(i)));
        return rows;
    }

    private static SharedPreferences prefs() {
        // Reads the app's preferences file by its key name, to check which clerk is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    }

    /** bob has one location, so the location list is skipped; a second start goes back to the clerk login. */
    @Test
    public void groupClerkAndMenuReachTheSellingScreenAndASecondStartReturnsToTheClerkLogin() throws Exception {
        toSellingScreen(host, "bob", "2222", 0);
        assertEquals("Bar & Grill", host.text("toolbar_title"));
        assertEquals(List.of("Drinks", "Food", "Merch"), rows(host, "category_list"));
        assertTrue(host.screen(), host.shows("Draft Beer") && host.shows("$7.00") && host.shows("House Wine") && host.shows("Soda"));
        // The menu was fetched for company 1, menu 1, group 10, location 101 and user 202.
        assertTrue(standIns.server.requests().stream().anyMatch(r -> r.startsWith("POS GET /api/v5/companies/1/menus/1?locationGroupId=10&locationId=101&userId=202 -> 200")));

        host.stop();
        // The second start opens the clerk login of the remembered group, not the company login.
        host = new AppHost().start();
        assertTrue(host.screen(), host.awaitActivity(40_000, UserLoginActivity.class));
        assertEquals("Summer Music Festival", host.text("toolbar_subtitle"));
    }

    /** A wrong password stays with the code's message; the group allows creating a clerk, who may pick any of its locations; Back logs the clerk out. */
    @Test
    public void clerkLoginRefusesAWrongPasswordCreatesAClerkAndBackLogsOut() throws Exception {
        toClerkLogin(host);
        host.type("username", "alice");
        host.type("password", "9999");
        host.click("btn_login");
        // The wrong password keeps the login screen with a message that btn_ok closes.
        assertTrue(host.screen(), host.shows("Login failed. Check the username and password."));
        assertTrue(host.top() instanceof UserLoginActivity);
        host.click("btn_ok");

        host.type("username", "dave");
        host.type("password", "4444");
        host.click("btn_create_user");
        assertTrue(host.screen(), host.awaitActivity(20_000, LocationListActivity.class));
        assertEquals(List.of("Food Court Kiosk", "Main Stage Bar", "VIP Lounge"), rows(host, "list_view"));
        // Creating dave adds him on the server and stores his name in the preferences.
        assertTrue(standIns.server.users().stream().anyMatch(u -> u.get("username").getAsString().equals("dave")));
        assertEquals("dave", prefs().getString("com.garbevia.bestring.pref.USER_NAME", null));

        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, UserLoginActivity.class));
        // Back from the location list logs the clerk out, so both the user id and the name leave
        // the preferences.
        assertFalse(prefs().contains("com.garbevia.bestring.pref.USER_ID"));
        assertFalse(prefs().contains("com.garbevia.bestring.pref.USER_NAME"));

        // Riverside Arena does not allow creating clerks
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, LocationGroupListActivity.class));
        host.click("list_view#" + rowOf(host, "list_view", "Riverside Arena"));
        assertTrue(host.screen(), host.awaitActivity(20_000, UserLoginActivity.class));
        // The create button is gone for Riverside Arena.
        assertEquals(View.GONE, host.find("btn_create_user").getVisibility());
    }

    /** Leaving the menu re-syncs the location list: an inactive group goes back to the group list. */
    @Test
    public void anInactiveGroupSendsTheClerkBackToTheGroupList() throws Exception {
        toSellingScreen(host, "alice", "1111", 1);
        // Group 10 is made inactive on the server while the clerk is on its menu, and Back
        // triggers the check.
        standIns.server.setLocationGroupActive(10, false);
        host.back();
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("The event is not active.")));
        host.click("btn_ok");
        assertTrue(host.screen(), host.awaitActivity(10_000, LocationGroupListActivity.class));
        // After a further second the group list still shows only Riverside Arena and has not moved
        // on.
        host.pump(1_000);
        assertEquals(List.of("Riverside Arena"), rows(host, "list_view"));
        assertTrue(host.top() instanceof LocationGroupListActivity);
    }

    /** Leaving the menu re-syncs the location list: a clerk removed on the server goes back to the clerk login. */
    @Test
    public void aRemovedClerkIsSentBackToTheClerkLogin() throws Exception {
        toSellingScreen(host, "alice", "1111", 1);
        // alice is removed on the server while on the menu, and Back triggers the check.
        standIns.server.removeUser("alice");
        host.back();
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("This user is not active.")));
        host.click("btn_ok");
        assertTrue(host.screen(), host.awaitActivity(10_000, UserLoginActivity.class));
    }
}
