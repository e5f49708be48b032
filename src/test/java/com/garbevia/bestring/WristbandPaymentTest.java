package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 12, the wristband tender: the wristband list on the tablet pays behind the wristband's PIN. */
@RunWith(RobolectricTestRunner.class)
public class WristbandPaymentTest {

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
        System.clearProperty("bbpos.nfc.uid");
    }

    /** alice sells two Draft Beers ($15.12 with tax) at the Main Stage Bar once the wristband list is stored, and opens the payment screen. */
    private void sellTwoBeers() throws Exception {
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        host.menu("action_settings");
        assertTrue(host.screen(), host.await(20_000, () -> host.text("cashless_tag_count").equals("4")));
        host.back();
        SellingTest.tap(host, "Draft Beer");
        SellingTest.tap(host, "Draft Beer");
        host.click("btn_pay_here");
        assertTrue(host.screen(), host.awaitActivity(10_000, ShoppingCartActivity.class));
        assertEquals("$15.12", host.text("order_total"));
    }

    private JsonObject band(String uid) {
        return standIns.server.wristband(uid);
    }

    /** The sponsor's $10 goes first, the patron's funds pay the rest; a wrong PIN is refused. */
    @Test
    public void aWristbandPaysFromSponsorThenPatronFundsOnceItsPinIsRight() throws Exception {
        sellTwoBeers();
        host.click("btn_wristband");
        host.tapWristband("04A1B2C3D4E5F6");
        assertEquals("$15.12", host.text("grand_total"));
        host.type("pin", "9999");
        host.click("btn_ok");
        assertEquals("Invalid PIN.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen(), host.shows("#pin"));
        host.type("pin", "1234");
        host.click("btn_ok");
        assertEquals("$5.12", host.text("grand_total")); // the tip goes on the patron funds payment
        host.click("btn_ok"); // no tip
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("#grand_total_table")));
        assertEquals("$15.12", host.text("total_paid"));

        assertEquals(1, standIns.server.orders().size());
        JsonObject order = standIns.server.orders().get(0);
        assertEquals("PROCESSED", order.get("status").getAsString());
        JsonArray payments = order.getAsJsonObject("order").getAsJsonArray("payments");
        assertEquals("6", payments.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("10.00", payments.get(0).getAsJsonObject().get("amount").getAsString());
        assertEquals("7", payments.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals("5.12", payments.get(1).getAsJsonObject().get("amount").getAsString());
        JsonObject band = band("04A1B2C3D4E5F6");
        assertEquals("0.00", band.getAsJsonArray("sponsorLoadedFunds").get(0).getAsJsonObject().get("balance").getAsString());
        assertEquals("44.88", band.getAsJsonObject("patronLoadedFunds").get("balance").getAsString());
    }

    /** Too little on the wristband (read by the card reader's antenna), a disabled one, an unknown one: nothing is charged. */
    @Test
    public void aWristbandThatCannotPayIsRefused() throws Exception {
        sellTwoBeers();
        System.setProperty("bbpos.nfc.uid", "04c0ffee000003");
        host.click("btn_wristband");
        assertTrue(host.screen(), host.shows("Wristband 04C0FFEE000003 can pay $5.00 of the $15.12 due."));
        host.click("btn_ok");

        host.click("btn_wristband");
        host.tapWristband("04BADBAD000004");
        assertTrue(host.screen(), host.shows("Wristband 04BADBAD000004 cannot pay: its status is Disabled."));
        host.click("btn_ok");

        host.click("btn_wristband");
        host.tapWristband("04DEADBEEF0000");
        assertEquals("Wristband 04DEADBEEF0000 was not found.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen(), host.shows("Tap the wristband on the reader"));
        host.click("btn_cancel");
        assertTrue(standIns.server.orders().isEmpty());
        assertEquals("5.00", band("04C0FFEE000003").getAsJsonObject("patronLoadedFunds").get("balance").getAsString());
    }
}
