/*
 * Pairs the tablet with an ordering station and checks the station record the server keeps. Carts
 * are then fed in as push notifications, and a second app start checks the paired start-up and
 * unpairing. setUp starts StandIns and a host with a card reader before each test, and
 * pairStationA is each test's first step. station and tabletId read the two places where pairing
 * state lives, the server's station list and the app's shared preferences.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.garbevia.bestring.activities.StationCartActivity;
import com.garbevia.bestring.activities.StationListActivity;
import com.garbevia.bestring.activities.StationReadyActivity;
import com.garbevia.bestring.activities.UserLoginActivity;
import com.garbevia.bestring.models.ShoppingCart;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** An ordering station paired with the tablet, its carts arriving as push messages. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        host = new AppHost().plugCardReader().start();
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /** bob on the Bar & Grill menu pairs the tablet with the only unpaired station, "Ordering Station A". */
    private static void pairStationA(AppHost host) throws Exception {
        SetupFlowTest.toSellingScreen(host, "bob", "2222", 0);
        host.menu("action_stations");
        assertTrue(host.screen(), host.awaitActivity(10_000, StationListActivity.class));
        // Rows are counted only after no dialog is on top, so the list has been filled.
        assertTrue(host.screen(), host.await(10_000, () -> host.topDialog() == null));
        ListView list = (ListView) host.find("list_view"); // station B is paired with another tablet
        assertEquals(host.screen(), 1, list.getCount());
        // The list row has no space before the parenthesis, while the station_name label checked
        // after pairing has one; both comparisons are exact.
        assertEquals("Ordering Station A(EXO-A-0001)", String.valueOf(list.getItemAtPosition(0)));
        host.click("list_view#0");
        assertTrue(host.screen(), host.awaitActivity(10_000, StationReadyActivity.class));
    }

    /** A cart as the ordering station pushes it: a notification whose data carries the cart. */
    private void pushCart(String permanentId, String localOrderId, String items) throws Exception {
        // The JSON is built by concatenation, so the ids and items must not contain quotes;
        // allowUptickOnly is set true, matching the test that later pushes of one localOrderId
        // only raise quantities.
        host.deliverPush("New order", Map.of("data", "{\"externalId\":1,\"allowUptickOnly\":true,\"permanentId\":\"" + permanentId
                + "\",\"localOrderId\":\"" + localOrderId + "\",\"items\":[" + items + "]}"));
    }

    private JsonObject station(long id) {
        // orElseThrow fails the test with NoSuchElementException when no station has the id.
        return standIns.server.stations().stream().filter(s -> s.get("id").getAsLong() == id).findFirst().orElseThrow();
    }

    private static long tabletId() {
        // Returns the tablet id the app stored, or 0 when none is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .getLong("com.garbevia.bestring.pref.TABLET_ID", 0);
    }

    /** The station's cart opens on the cart screen; later pushes of the same order may only add; other stations' carts are not taken. */
    @Test
    public void aPairedStationsPushedCartOpensOnTheCartScreenAndLaterPushesOnlyAdd() throws Exception {
        pairStationA(host);
        assertEquals("Ordering Station A (EXO-A-0001)", host.text("station_name"));
        // Pairing writes this tablet's stored id and a user id onto station 1 on the server.
        assertEquals(tabletId(), station(1).get("tabletId").getAsLong());
        assertEquals(202, station(1).get("userId").getAsLong());

        pushCart("EXO-A-0001", "L-1", "{\"productId\":1001,\"quantity\":2}");
        assertTrue(host.screen(), host.awaitActivity(10_000, StationCartActivity.class));
        // Two Draft Beers at 7.56 each make 15.12.
        assertTrue(host.screen(), host.shows("2 x Draft Beer") && host.text("order_total").equals("$15.12"));

        pushCart("EXO-A-0001", "L-1", "{\"productId\":1001,\"quantity\":1}"); // a decrease is dropped
        assertTrue(host.screen(), host.shows("2 x Draft Beer"));
        // Raising the quantity to 3 and adding Soda both apply, since nothing here is lowered.
        pushCart("EXO-A-0001", "L-1", "{\"productId\":1001,\"quantity\":3},{\"productId\":1006,\"quantity\":1}");
        assertTrue(host.screen(), host.shows("3 x Draft Beer") && host.shows("1 x Soda"));
        pushCart("EXO-B-0002", "L-9", "{\"productId\":1002,\"quantity\":1}"); // another tablet's station
        assertTrue(host.screen(), host.shows("3 x Draft Beer") && !host.shows("House Wine"));
    }

    /** A later start of the paired tablet opens the station's ready screen with its menu; unpairing releases the station. */
    @Test
    public void aPairedTabletStartsOnTheStationScreenAndUnpairingReleasesTheStation() throws Exception {
        pairStationA(host);
        // The host restarts in the same JVM, so the ShoppingCart singleton would keep its menu;
        // clearing it by reflection makes the start load the menu anew, which is why up to 40 s is
        // allowed.
        host.stop();
        ReflectionHelpers.setField(ShoppingCart.getInstance(), "menu", null); // a new process has no menu loaded
        host = new AppHost().plugCardReader().start();
        assertTrue(host.screen(), host.awaitActivity(40_000, StationReadyActivity.class));
        assertEquals("Bar & Grill", host.text("station_menu"));
        assertEquals("Ready. Waiting for an order from Ordering Station A.", host.text("station_status"));

        host.click("btn_reset_station");
        host.click("btn_ok");
        assertTrue(host.screen(), host.awaitActivity(10_000, UserLoginActivity.class));
        // Unpairing resets the server's tabletId to 0 and removes the station permanent id from
        // the app's preferences.
        assertEquals(0, station(1).get("tabletId").getAsLong());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .contains("com.garbevia.bestring.pref.STATION_PERMANENT_ID"));
    }
}
