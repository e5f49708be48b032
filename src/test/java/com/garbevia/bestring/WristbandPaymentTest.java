/*
 * Drives the wristband tender from the payment screen against the wristband records and the order
 * server held in StandIns. sellTwoBeers waits in settings until the wristband list is stored, then
 * rings up the sale; each test taps wristbands and checks screens, toasts, the stored order and
 * the remaining balances. A wristband is tapped through host.tapWristband or, in the refusal test,
 * through the bbpos.nfc.uid system property that the card reader's NFC antenna reads. tearDown
 * clears that property, because system properties last as long as the JVM.
 */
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

/** The wristband tender: the wristband list on the tablet pays behind the wristband's PIN. */
@RunWith(RobolectricTestRunner.class)
public class WristbandPaymentTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        // Both readers are plugged in: the card reader's antenna reads bbpos.nfc.uid, and the
        // wristband reader takes host.tapWristband.
        host = new AppHost().plugCardReader().plugWristbandReader().start();
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
        System.clearProperty("bbpos.nfc.uid");
    }

    /** alice sells two Draft Beers ($15.12 with tax) and the given products at the Main Stage Bar once the wristband list is stored, and opens the payment screen. */
    private void sellTwoBeers(String... more) throws Exception {
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        host.menu("action_settings");
        // The count of four stored wristbands shows that the list is complete before any wristband
        // is tapped; the wait runs for up to 20 s.
        assertTrue(host.screen(), host.await(20_000, () -> host.text("cashless_tag_count").equals("4")));
        host.back();
        SellingTest.tap(host, "Draft Beer");
        SellingTest.tap(host, "Draft Beer");
        for (String product : more) {
            SellingTest.tap(host, product);
        }
        host.click("btn_pay_here");
        assertTrue(host.screen(), host.awaitActivity(10_000, ShoppingCartActivity.class));
    }

    /**
     * Reads the wristband record as the server holds it now, so balances read after a payment show
     * what that payment took.
     */
    private JsonObject band(String uid) {
        return standIns.server.wristband(uid);
    }

    /** The wristband's two drink tokens free the beers, the sponsor's $10 goes next, the patron's funds pay the rest; a wrong PIN is refused; a pause before the right one does not stop the payment. */
    @Test
    public void aWristbandPaysWithTokensThenSponsorThenPatronFundsOnceItsPinIsRight() throws Exception {
        sellTwoBeers("House Wine", "House Wine");
        // The two beers cost 15.12, so the two wines come to 19.44 with tax.
        assertEquals("$34.56", host.text("order_total"));
        host.click("btn_wristband");
        host.tapWristband("04A1B2C3D4E5F6");
        // The two drink tokens cover both beers, leaving the 19.44 for the wines.
        assertEquals("$19.44", host.text("grand_total"));
        host.click("btn_cancel"); // behind the admin code; the beers are charged again
        host.type("admin_code_entry", "12345");
        host.click("btn_ok");
        assertEquals("$34.56", host.text("order_total"));
        host.click("btn_wristband");
        host.tapWristband("04A1B2C3D4E5F6");
        host.type("pin", "9999");
        host.click("btn_ok");
        assertEquals("Invalid PIN.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen(), host.shows("#pin"));
        host.type("pin", "1234");
        host.pump(42_000); // meanwhile the order server closes the idle connection (the JDK's HttpServer after 30-40 s)
        host.click("btn_ok");
        assertTrue(host.screen(), host.shows("Enjoy a drink on us"));
        host.click("btn_ok");
        assertEquals("$9.44", host.text("grand_total")); // the tip goes on the patron funds payment
        host.click("btn_ok"); // no tip
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("#grand_total_table")));
        // 19.44 is the 10.00 sponsor payment plus the 9.44 patron payment; the beers went on
        // tokens and are not a payment.
        assertEquals("$19.44", host.text("total_paid"));

        assertEquals(1, standIns.server.orders().size());
        JsonObject order = standIns.server.orders().get(0);
        assertEquals("PROCESSED", order.get("status").getAsString());
        JsonArray payments = order.getAsJsonObject("order").getAsJsonArray("payments");
        // The first payment is the 10.00 sponsor funds and the second the 9.44 patron funds, in
        // the order they were taken.
        assertEquals("6", payments.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("10.00", payments.get(0).getAsJsonObject().get("amount").getAsString());
        assertEquals("7", payments.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals("9.44", payments.get(1).getAsJsonObject().get("amount").getAsString());
        JsonObject band = band("04A1B2C3D4E5F6");
        assertEquals("0.00", band.getAsJsonArray("sponsorLoadedFunds").get(0).getAsJsonObject().get("balance").getAsString());
        // The emptied sponsor balance, the 40.56 patron balance left and the spent tokens show
        // what the one payment took, despite the wrong PIN and the earlier cancel.
        assertEquals("40.56", band.getAsJsonObject("patronLoadedFunds").get("balance").getAsString());
        assertEquals(0, band.getAsJsonArray("itemTokens").get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    /** Too little on the wristband (read by the card reader's antenna), a disabled one, an unknown one: nothing is charged. */
    @Test
    public void aWristbandThatCannotPayIsRefused() throws Exception {
        sellTwoBeers();
        assertEquals("$15.12", host.text("order_total"));
        // The property is read when the wristband button starts NFC detection on the card reader
        // and is cleared once read; the lower-case UID is shown in upper case.
        System.setProperty("bbpos.nfc.uid", "04c0ffee000003");
        host.click("btn_wristband");
        // The wristband holds 5.00 against 15.12 due, so it is refused outright; the 5.00 is still
        // there at the end.
        assertTrue(host.screen(), host.shows("Wristband 04C0FFEE000003 can pay $5.00 of the $15.12 due."));
        host.click("btn_ok");

        host.click("btn_wristband");
        host.tapWristband("04BADBAD000004");
        assertTrue(host.screen(), host.shows("Wristband 04BADBAD000004 cannot pay: its status is Disabled."));
        host.click("btn_ok");

        host.click("btn_wristband");
        host.tapWristband("04DEADBEEF0000");
        // An unknown wristband only raises a toast, and the screen keeps waiting for a tap, unlike
        // the two refusals above that open a dialog.
        assertEquals("Wristband 04DEADBEEF0000 was not found.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen(), host.shows("Tap the wristband on the reader"));
        host.click("btn_cancel");
        // No order reached the server and the 5.00 balance is untouched, so none of the three
        // refusals charged anything.
        assertTrue(standIns.server.orders().isEmpty());
        assertEquals("5.00", band("04C0FFEE000003").getAsJsonObject("patronLoadedFunds").get("balance").getAsString());
    }
}
