/*
 * Tests card payments end to end with a fresh StandIns server and a started host with the card
 * reader plugged in each setUp. The card the reader reads comes from JVM-wide bbpos.card.* system
 * properties. A test sets them before the reader reads and tearDown clears them. Each payment test
 * reaches the payment screen through toPaymentScreen, then checks what the screen shows and the
 * single order the server received. The keys the app encrypts with also decrypt the keyed card's
 * fields.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.utils.AndroidKeyczarReader;
import com.google.gson.JsonObject;

import org.keyczar.Crypter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Card payments through the reader and by hand, the declined-card list, the reader's status. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the signature pad is drawn and sent as a PNG
public class CardPaymentTest {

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
        // System properties outlive the test, so without this one test's card would be read in the
        // next. "holder" is cleared as well, though card() never sets it.
        for (String p : new String[]{"number", "expiry", "entry", "holder"}) System.clearProperty("bbpos.card." + p);
    }

    /** The card the reader will read. */
    private static void card(String number, String expiry, String entry) {
        // Must be set before the reader reads: before payByCredit, or before the retry's OK in the
        // declined-list test. The holder property is left as it is.
        System.setProperty("bbpos.card.number", number);
        System.setProperty("bbpos.card.expiry", expiry);
        System.setProperty("bbpos.card.entry", entry);
    }

    /** bob sells a Draft Beer ($7.56 with tax) and opens the payment screen. */
    static void toPaymentScreen(AppHost host) throws Exception {
        SetupFlowTest.toSellingScreen(host, "bob", "2222", 0);
        host.click("btn_product");
        host.click("btn_pay_here");
        assertTrue(host.screen(), host.awaitActivity(10_000, ShoppingCartActivity.class));
    }

    /** Credit, no tip and no receipt: the reader dialog starts. */
    private static void payByCredit(AppHost host) throws Exception {
        host.click("btn_credit");
        host.click("btn_ok");
    }

    private JsonObject onlyOrder() {
        // Exactly one order: a second send of the same payment fails the test.
        assertEquals(1, standIns.server.orders().size());
        return standIns.server.orders().get(0);
    }

    @Test
    public void aDippedCardIsSignedForSentAndApproved() throws Exception {
        toPaymentScreen(host);
        payByCredit(host);
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("Signature")));
        host.click("btn_ok");
        // The first OK with an empty pad must leave the signature dialog open.
        assertTrue(host.screen(), host.shows("Signature")); // an empty pad is not a signature
        host.draw("signature_holder");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("#grand_total_table")));

        JsonObject order = onlyOrder();
        assertEquals("PROCESSED", order.get("status").getAsString());
        JsonObject payment = order.getAsJsonObject("order").getAsJsonArray("payments").get(0).getAsJsonObject();
        // The reader path records type 4 for a dipped card. The other tests expect 2 for a keyed
        // card and 3 for a swipe.
        assertEquals("4", payment.get("type").getAsString());
        assertEquals("7.56", payment.get("amount").getAsString());
        // Sixteen digits with the first six and last four kept and the middle six masked.
        assertEquals("411111XXXXXX1111", payment.getAsJsonObject("emvData").get("maskedPAN").getAsString());
        assertTrue(payment.get("signature").getAsString().startsWith("iVBORw0KGgo")); // a PNG
        assertEquals("0", order.getAsJsonArray("results").get(0).getAsJsonObject().get("paymentResult").getAsString());

        host.back(); // the payment-complete summary closes
        assertTrue(host.screen(), host.awaitActivity(10_000, MenuActivity.class));
        // The cart button shows no items once the paid order is done.
        assertEquals("0 items", host.text("btn_pay_here_items"));
    }

    /** A tapped card the order server declines (it is on the seed's declined list): the decline is shown, the cart stays unpaid. */
    @Test
    public void aDeclinedTapShowsTheDeclineAndLeavesTheCartUnpaid() throws Exception {
        toPaymentScreen(host);
        card("5105105105105100", "2906", "tap");
        payByCredit(host);
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("The card was declined.")));
        assertEquals("DECLINED", onlyOrder().get("status").getAsString());
        host.click("btn_ok");
        assertTrue(host.top() instanceof ShoppingCartActivity);
        // The cart keeps its single Draft Beer and its $7.56 total, and no dialog is left open.
        assertTrue(host.screen(), host.topDialog() == null && host.shows("1 x Draft Beer") && host.text("order_total").equals("$7.56"));
    }

    /** Keyed card: an expired date is refused by the dialog; a good one is encrypted with the app's keys and charged. */
    @Test
    public void aKeyedCardIsRefusedWhenExpiredAndSentEncryptedOtherwise() throws Exception {
        toPaymentScreen(host);
        host.click("btn_manual_cc");
        host.type("card_number", "4242424242424242");
        host.type("cardholder_name", "Jane Doe");
        host.type("expiration_month", "01");
        // Month 01 with year 20 is in the past, so the dialog keeps its card fields and shows the
        // error.
        host.type("expiration_year", "20");
        host.click("btn_ok");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Invalid expiration date.") && screen.contains("#card_number"));

        // Only the year is retyped. The other fields keep what was typed above.
        host.type("expiration_year", "30");
        host.click("btn_ok");
        host.click("btn_ok"); // no tip, no receipt; this menu takes no signature for a keyed card
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("#grand_total_table")));
        JsonObject payment = onlyOrder().getAsJsonObject("order").getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("2", payment.get("type").getAsString());
        JsonObject info = payment.getAsJsonObject("creditCardInfo");
        // The first six digits go in clear text alongside the encrypted number.
        assertEquals("424242", info.get("firstSix").getAsString());
        // A Crypter on the key set in the app's own resources can decrypt the number and year,
        // which shows they were encrypted with those keys.
        Crypter appKeys = new Crypter(new AndroidKeyczarReader(host.top().getResources(), "keys"));
        assertEquals("4242424242424242", appKeys.decrypt(info.get("number").getAsString()));
        assertEquals("30", appKeys.decrypt(info.get("expirationYear").getAsString()));
    }

    /** A swiped card on the downloaded declined list is refused on the tablet: nothing is sent. */
    @Test
    public void aCardOnTheDeclinedListIsRefusedBeforeAnyOrderIsSent() throws Exception {
        toPaymentScreen(host);
        card("4000000000000002", "3012", "swipe");
        payByCredit(host);
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("The card was declined.")));
        // The card is refused before any order is built, so the server has nothing.
        assertTrue(standIns.server.orders().isEmpty());

        // the reader waits for another card: a good one is swiped and sent (this menu takes no signature for a swipe)
        card("4242424242424242", "3012", "swipe");
        // The OK starts the next read, which now gets the good card set just above.
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("#grand_total_table")));
        JsonObject payment = onlyOrder().getAsJsonObject("order").getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("3", payment.get("type").getAsString());
        assertEquals("424242XXXXXX4242", payment.getAsJsonObject("emvSwipeData").get("maskedPAN").getAsString());
    }

    /** The server names a newer reader config: the app updates the reader; the status dialog shows the reader and offers its actions. */
    @Test
    public void theReaderIsUpdatedAndItsStatusDialogShowsIt() throws Exception {
        // Set before login, so the answer to the status report names config 1.05.
        standIns.server.setWalkerVersions(null, "1.05");
        assertTrue(host.screen(), host.awaitActivity(40_000, CompanyLoginActivity.class));
        LoginTest.companyLogin(host, "demo", "demo1234"); // the next screen sends the tablet's status report
        assertTrue(host.screen(), host.await(30_000, () -> host.shows("Config update success.")));
        // button1 is the alert dialog's positive button. button2, used below, is the negative one.
        host.click("button1");

        host.menu("action_walker_status");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Connected: true") && screen.contains("Terminal setting version: 1.05")
                && screen.contains("KSN: 8888"));
        host.click("btn_actions");
        // Rows are counted from 0 in the actions list's order.
        host.click("select_dialog_listview#2"); // Update Config
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("The config is already up to date.")));
        host.click("button2");

        host.menu("action_walker_status");
        host.click("btn_actions");
        host.click("select_dialog_listview#0"); // Reboot: the reader goes and comes back
        assertTrue(host.screen(), host.shows("rebooting reader"));
        // The reboot dialog must close on its own within 15 seconds.
        assertTrue(host.screen(), host.await(15_000, () -> host.topDialog() == null));
        host.menu("action_walker_status");
        // The status dialog is reopened and polled until the reader reports connected again.
        assertTrue(host.screen(), host.await(15_000, () -> host.shows("Connected: true")));
    }
}
