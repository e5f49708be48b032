package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garbevia.bestring.activities.CloudTabActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.TabsHomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Cloud tabs of the VIP Lounge menu, kept by the server and locked per tablet; a tab by card swipe. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the card guest signs on the pad
public class CloudTabsTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        host = new AppHost().plugCardReader().start();
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 2);
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
        for (String p : new String[]{"number", "entry"}) System.clearProperty("bbpos.card." + p);
    }

    /** The server's tab with this name. */
    private JsonObject tab(String name) {
        return standIns.server.tabs().stream().filter(t -> name.equals(t.get("name").getAsString())).findFirst().orElse(null);
    }

    private static List<Long> items(JsonObject tabOrOrder) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement item : tabOrOrder.getAsJsonArray("items")) ids.add(item.getAsJsonObject().get("productId").getAsLong());
        return ids;
    }

    private static long lockedBy(JsonObject tab) {
        return tab.get("_lockedBy").getAsLong();
    }

    /** Tablet 8 opens the tab read-write, as the app on that tablet does; the server's answer. */
    private static String openOnSecondTablet(long tabId) throws IOException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.server_pos_services_url)
                + "/api/v3/tabs/" + tabId + "?tabletId=8&userId=201&readOnly=false").openConnection();
        c.setRequestProperty("Authorization", app.getString(R.string.api_authentication));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Whether the tab's row shows the closed padlock. */
    private boolean showsLocked(String name) throws Exception {
        View row = TabsTest.row(host, name);
        int icon = shadowOf(((ImageView) row.findViewById(R.id.cloud_tab_icon)).getDrawable()).getCreatedFromResId();
        return icon == R.drawable.ic_cloud_tab_locked || icon == R.drawable.ic_cloud_tab_locked_selected;
    }

    /** Cash with the denomination buttons (a $20 note), no receipt, then the payment-complete screen is dismissed. */
    private void payTwenty() throws Exception {
        host.click("btn_cash");
        host.click("btn_increase_20");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("#grand_total_table")));
        host.back(); // the tablet's payment-complete dialog has no Done button
    }

    /**
     * The tab lives on the server: created from the cart, a second cart added, renamed, locked to
     * this tablet while its payment screen is open, and closed by cash at the menu's 4 % cash
     * discount: 16.00 - 4 % = 15.36, tax 1.23, venue fee 1.50 = 18.09, collected as 18.00.
     */
    @Test
    public void aCloudTabIsOpenedFilledRenamedAndClosedByCashOnTheServer() throws Exception {
        TabsTest.openTab(host, "Signature Cocktail", "Vip");
        JsonObject tab = tab("VIP");
        assertNotNull(standIns.server.tabs().toString(), tab);
        assertEquals(List.of(1201L), items(tab));
        assertEquals(0, lockedBy(tab));

        SellingTest.tap(host, "Sparkling Water");
        TabsTest.toTabs(host);
        TabsTest.pick(host, "VIP");
        host.click("btn_add_cart_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        tab = tab("VIP");
        assertEquals(List.of(1201L, 1203L), items(tab));
        assertEquals(new BigDecimal("17.28"), tab.get("grandTotal").getAsBigDecimal());
        assertEquals(0, lockedBy(tab));

        TabsTest.toTabs(host);
        host.longPress("tab_list#0");
        host.type("tab_name_entry", "Vip room");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(5_000, () -> tab("VIP ROOM") != null));
        assertEquals("VIP ROOM: 2 items · Total · $17.28", TabsTest.shown(host, "VIP ROOM"));

        host.click("btn_close_tab"); // the long press left the row picked
        assertTrue(host.screen(), host.awaitActivity(5_000, CloudTabActivity.class));
        assertTrue(lockedBy(tab("VIP ROOM")) != 0);
        assertTrue(openOnSecondTablet(tab.get("id").getAsLong()).contains("is currently locked by tablet"));

        payTwenty();
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        tab = tab("VIP ROOM");
        assertEquals("6", tab.get("tabStatus").getAsString()); // PAID
        assertEquals(0, lockedBy(tab));
        assertEquals(1, standIns.server.orders().size());
        JsonObject order = standIns.server.orders().get(0).getAsJsonObject("order");
        assertEquals(List.of(1201L, 1203L), items(order));
        assertEquals(new BigDecimal("15.36"), order.get("subtotal").getAsBigDecimal());
        assertEquals(new BigDecimal("18.09"), order.get("grandTotal").getAsBigDecimal());
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals(new BigDecimal("18.00"), payment.get("amount").getAsBigDecimal());
        assertEquals(new BigDecimal("2.00"), payment.get("changeDue").getAsBigDecimal());
        TabsTest.toTabs(host);
        assertEquals(null, TabsTest.shown(host, "VIP ROOM"));
    }

    /**
     * The list kept fresh by CloudTabService shows the other tablet's lock; the manager code (not
     * the admin code) unlocks it; leaving the payment screen unpaid releases this tablet's lock;
     * a card paid through CloudTabEMVDialog closes the tab: 18.00 + 1.44 tax + venue fee 1.50 +
     * card fee 0.54 = 21.48, + 3 % surcharge 0.64 = 22.12.
     */
    @Test
    public void aTabOpenedOnAnotherTabletShowsLockedUntilTheManagerCodeUnlocksIt() throws Exception {
        TabsTest.openTab(host, "Champagne Glass", "Bar");
        long tabId = tab("BAR").get("id").getAsLong();
        assertTrue(openOnSecondTablet(tabId).contains("\"code\":\"OK\""));
        assertEquals(8, lockedBy(tab("BAR")));

        TabsTest.toTabs(host);
        assertTrue(host.screen(), host.await(40_000, () -> {
            try {
                return showsLocked("BAR");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        TabsTest.pick(host, "BAR");
        host.click("btn_close_tab");
        assertTrue(host.screen(), host.shows("Tab BAR is currently locked by tablet S6Lite23000008"));
        assertTrue(host.top() instanceof TabsHomeActivity);
        host.click("btn_ok"); // Unlock
        host.type("admin_code_entry", "12345");
        host.click("btn_ok");
        assertNotNull(((EditText) host.find("admin_code_entry")).getError());
        assertEquals(8, lockedBy(tab("BAR")));
        host.type("admin_code_entry", "56789");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(5_000, () -> lockedBy(tab("BAR")) == 0));

        host.click("btn_close_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, CloudTabActivity.class));
        assertTrue(lockedBy(tab("BAR")) != 0 && lockedBy(tab("BAR")) != 8);
        host.back(); // leaving without paying releases the lock
        assertTrue(host.screen(), host.awaitActivity(5_000, TabsHomeActivity.class));
        assertTrue(host.await(5_000, () -> lockedBy(tab("BAR")) == 0));

        TabsTest.pick(host, "BAR");
        host.click("btn_close_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, CloudTabActivity.class));
        host.click("btn_credit");
        host.click("btn_ok"); // no tip, no receipt
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("Signature")));
        host.draw("signature_holder");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("#grand_total_table")));
        host.back(); // the tablet's payment-complete dialog has no Done button
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        assertEquals("6", tab("BAR").get("tabStatus").getAsString());
        assertEquals(0, lockedBy(tab("BAR")));
        JsonObject order = standIns.server.orders().get(0);
        assertEquals("PROCESSED", order.get("status").getAsString());
        JsonObject payment = order.getAsJsonObject("order").getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("4", payment.get("type").getAsString()); // chip
        assertEquals(new BigDecimal("22.12"), payment.get("amount").getAsBigDecimal());
    }

    /** A line split off on the payment screen is sent to the tab once, though a declined card's update sent it before. */
    @Test
    public void aLineSplitBeforeADeclinedCardIsOnTheTabOnce() throws Exception {
        SellingTest.tap(host, "Signature Cocktail");
        TabsTest.openTab(host, "Signature Cocktail", "Vip");
        TabsTest.toTabs(host);
        TabsTest.pick(host, "VIP");
        host.click("btn_close_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, CloudTabActivity.class));
        host.click("items_list#0");
        host.type("admin_code", "12345"); // then it applies to one of the two
        host.click("option_comp");
        host.click("btn_ok");

        System.setProperty("bbpos.card.number", "4000000000000002");
        host.click("btn_credit");
        host.click("btn_ok"); // no tip, no receipt
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("Signature")));
        host.draw("signature_holder");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("The card was declined.")));
        host.click("btn_ok");
        host.click("btn_gratuity");
        host.type("tip_amount", "1.00");
        host.click("btn_ok");
        payTwenty();
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        assertEquals(List.of(1201L, 1201L), items(tab("VIP")));
    }

    /**
     * A swipe on the tabs screen opens a tab in the card holder's name with the card kept
     * on it; the same card swiped again adds the next cart to that tab; a declined card is refused.
     */
    @Test
    public void aSwipedCardOpensTheHoldersTabAndASecondSwipeAddsTheCartToIt() throws Exception {
        SellingTest.tap(host, "Signature Cocktail");
        TabsTest.toTabs(host);
        System.setProperty("bbpos.card.entry", "swipe");
        assertTrue(host.screen(), host.awaitActivity(10_000, MenuActivity.class));
        JsonObject tab = tab("JANE DOE 1111");
        assertNotNull(standIns.server.tabs().toString(), tab);
        assertEquals(List.of(1201L), items(tab));
        JsonObject card = tab.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("411111", card.get("firstSixDigits").getAsString());
        assertEquals("1111", card.get("lastFourDigits").getAsString());

        SellingTest.tap(host, "Sparkling Water");
        TabsTest.toTabs(host);
        System.setProperty("bbpos.card.entry", "swipe");
        assertTrue(host.screen(), host.awaitActivity(10_000, MenuActivity.class));
        assertEquals(1, standIns.server.tabs().size());
        assertEquals(List.of(1201L, 1203L), items(tab("JANE DOE 1111")));

        SellingTest.tap(host, "Champagne Glass");
        TabsTest.toTabs(host);
        System.setProperty("bbpos.card.number", "4000000000000002");
        System.setProperty("bbpos.card.entry", "swipe");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("The card was declined.")));
        assertTrue(host.top() instanceof TabsHomeActivity);
        assertEquals(1, standIns.server.tabs().size());
    }
}
