/*
 * Drives a two-guest split of a 7.56 sale through the app under Robolectric against the StandIns
 * server, and checks what the server ends up holding in three cases. In the first, the finalize is
 * held while the order handler is down and then retried from the banner. In the second, the server
 * refuses the finalize and the sale is voided with the admin code. In the third, the server has
 * already voided the open order. Each sale test calls splitAndPayTheFirstHalfByCard and then
 * payTheSecondHalfByCash, in that order, sharing the standIns and host fields that tearDown stops.
 * The arithmetic test uses SplitTenderMath alone, with no app or server.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.enums.CoinRoundingMode;
import com.garbevia.bestring.utils.SplitTenderMath;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** A sale split across guests and tenders, its open order, finalize, retry and void. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the card guest signs on the pad
public class SplitPaymentTest {

    private StandIns standIns;
    private AppHost host;

    /**
     * Each field is checked for null because a test may never have started it; the app is stopped
     * before StandIns is closed.
     */
    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /**
     * bob's Draft Beer (7.56) split evenly between two guests: the first pays 3.78 by a dipped card,
     * charged on the server's open order; the payment screen then asks 3.78 of guest 2.
     */
    private void splitAndPayTheFirstHalfByCard() throws Exception {
        standIns = StandIns.start();
        // The reader is plugged in before start, since the first guest pays by a dipped card.
        host = new AppHost().plugCardReader().start();
        CardPaymentTest.toPaymentScreen(host);
        host.click("btn_split");
        host.click("btn_mode_evenly");
        // The even preview is 7.56 / 2 = 3.78 per guest, shown before the split is confirmed.
        assertEquals("$3.78 each", host.text("split_even_preview"));
        host.click("btn_ok");
        assertEquals("Guest 1 of 2", host.text("even_split_guest"));
        assertEquals("Choose how to pay $3.78", host.text("split_tender_prompt"));

        host.click("btn_credit");
        assertEquals("$3.78", host.text("grand_total"));
        host.click("btn_ok"); // no tip, no receipt
        // Waits up to 20 s because the card charge goes to the server before the signature screen
        // appears; the native graphics mode lets the pad take a drawn signature.
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("Signature")));
        host.draw("signature_holder");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("Guest 2 of 2")));
        // After one share is paid, 7.56 − 3.78 = 3.78 remains for the second guest.
        assertEquals("$3.78", host.text("amount_remaining"));
        assertFalse(host.find("btn_apply_coupon").isEnabled()); // the total is fixed once part is paid
        // The card charge sits on one open order, and no finished order exists until the sale
        // finalizes after the last guest pays.
        assertEquals(1, standIns.server.openOrders().size());
        assertTrue(standIns.server.orders().isEmpty());
    }

    /** Guest 2 pays the rest in cash; the sale is queued to finalize. */
    private void payTheSecondHalfByCash() throws Exception {
        host.click("btn_cash");
        // Exactly the remaining share is entered, so no change is due.
        host.type("amount_entry", "3.78");
        host.click("btn_no_receipt");
        host.click("btn_ok");
    }

    /** The payment-complete screen lists both payments. */
    private void assertBothPaid() throws Exception {
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("#total_paid")));
        assertEquals("$7.56", host.text("total_paid"));
    }

    /**
     * Turns the two banner texts into "waiting" or "refused", and returns null when neither is
     * shown; callers compare with equals, so null means no banner.
     */
    private String banner() {
        return host.shows("Waiting to finalize the last order…") ? "waiting"
                : host.shows("The order could not be finalized. Tap to void it.") ? "refused" : null;
    }

    /** The server is out of reach when the sale finalizes: the banner waits; once it is back, a tap on the banner finalizes one order with both payments. */
    @Test
    public void aSaleSplitInTwoIsPaidByCardAndCashAndFinalizedByARetryAsOneOrder() throws Exception {
        splitAndPayTheFirstHalfByCard();
        // Only the order handler is stopped, and before the cash half, so the finalize that
        // follows the last payment cannot be handled.
        standIns.server.stop(StandInServer.Server.ORDER_HANDLER);
        payTheSecondHalfByCash();
        assertBothPaid();
        assertTrue(host.screen(), host.await(10_000, () -> "waiting".equals(banner())));
        // The waiting banner must outlive the payment-complete screen and still show on the menu,
        // with no order on the server yet.
        host.back(); // the payment-complete screen closes
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        assertEquals("waiting", banner());
        assertTrue(standIns.server.orders().isEmpty());

        // The handler is restarted before the banner tap, so this retry is the one that finalizes.
        standIns.server.start(StandInServer.Server.ORDER_HANDLER);
        SellingTest.tap(host, "Waiting to finalize the last order…");
        assertTrue(host.screen(), host.await(10_000, () -> banner() == null));
        // One order is recorded, not one per payment; its two payments are checked by type in the
        // order listed, and each must be 3.78.
        assertEquals(1, standIns.server.orders().size());
        JsonObject record = standIns.server.orders().get(0);
        assertEquals("PROCESSED", record.get("status").getAsString());
        JsonArray payments = record.getAsJsonObject("order").getAsJsonArray("payments");
        assertEquals(2, payments.size());
        assertEquals("4", payments.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("0", payments.get(1).getAsJsonObject().get("type").getAsString());
        for (int i = 0; i < 2; i++) assertEquals(new BigDecimal("3.78"), payments.get(i).getAsJsonObject().get("amount").getAsBigDecimal());
        // The open order that held the card charge is marked FINALIZED once the combined order is
        // stored.
        assertEquals("FINALIZED", standIns.server.openOrders().get(0).get("status").getAsString());
    }

    /** The server refuses the finalize: the banner turns to a void, which takes the admin code (not another) and voids the card charge. */
    @Test
    public void aRefusedFinalizeShowsTheBannerAndTheAdminCodeVoidsTheCardCharge() throws Exception {
        splitAndPayTheFirstHalfByCard();
        // The refusal is set before the cash half, so the finalize after the last payment is
        // refused.
        standIns.server.setFinalizeRefused(true);
        payTheSecondHalfByCash();
        assertBothPaid();
        assertTrue(host.screen(), host.await(10_000, () -> "refused".equals(banner())));
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));

        SellingTest.tap(host, "The order could not be finalized. Tap to void it.");
        // 56789 is rejected with an error on the field; only 12345, the admin code, goes on to the
        // void.
        host.type("admin_code_entry", "56789");
        host.click("btn_ok");
        assertNotNull(((EditText) host.find("admin_code_entry")).getError());
        host.type("admin_code_entry", "12345");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("The pending order was voided.")));
        host.click("btn_ok");
        // Once the void notice is acknowledged the banner is gone.
        assertEquals(null, banner());
        JsonObject open = standIns.server.openOrders().get(0);
        // The void moves the card charge from charges to voidedCharges on the open order, and no
        // finished order is ever stored.
        assertEquals(0, open.getAsJsonObject("charges").size());
        assertEquals(1, open.getAsJsonArray("voidedCharges").size());
        assertTrue(standIns.server.orders().isEmpty());
    }

    /** The open order's window passed and the server voided its card charge: the finalize finds no open order and the sale ends with the server's notice. */
    @Test
    public void anOpenOrderVoidedByTheServerAfterItsWindowEndsTheSaleWithANotice() throws Exception {
        splitAndPayTheFirstHalfByCard();
        // The open order is expired by its orderId before the cash half, so the finalize finds
        // nothing open.
        standIns.server.expireOpenOrder(standIns.server.openOrders().get(0).get("orderId").getAsString());
        payTheSecondHalfByCash();
        // The server's notice comes before the payment-complete screen; after OK both payments are
        // still listed and no banner remains.
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("The pending order was voided by the server.")));
        host.click("btn_ok");
        assertBothPaid();
        assertEquals(null, banner());
        assertEquals("VOIDED", standIns.server.openOrders().get(0).get("status").getAsString());
        assertTrue(standIns.server.orders().isEmpty());
    }

    /** The split arithmetic: even shares and their remainder, the guest count, named amounts, the balance, coin rounding and wristband caps. */
    @Test
    public void splitTenderMathSharesTheBalanceAndBoundsEachPayment() {
        BigDecimal ten = new BigDecimal("10.00");
        // 10.00 / 3 gives 3.33 for each share, and the last share takes the remainder: 10.00 − 2 ×
        // 3.33 = 3.34.
        assertEquals(new BigDecimal("3.33"), SplitTenderMath.evenShare(ten, 3));
        assertEquals(new BigDecimal("3.34"), SplitTenderMath.lastEvenShare(ten, 3));
        BigDecimal share = new BigDecimal("3.33");
        // With 6.67 due and 2 the planned 3.33 stands, since 3.33 + 3.34 = 6.67; with 6.00 due it
        // is split anew as 6.00 / 2 = 3.00; with 1, that guest takes the whole 6.00.
        assertEquals(share, SplitTenderMath.currentGuestShare(new BigDecimal("6.67"), 2, share, 3)); // on plan
        assertEquals(new BigDecimal("3.00"), SplitTenderMath.currentGuestShare(new BigDecimal("6.00"), 2, share, 3)); // split anew
        assertEquals(new BigDecimal("6.00"), SplitTenderMath.currentGuestShare(new BigDecimal("6.00"), 1, share, 3)); // the last pays the rest

        // A 0.05 balance caps the guest count at 5, so 6 is refused; 50.00 reaches
        // MAX_EVEN_GUESTS; a count of 1 is refused even for 10.00.
        assertEquals(5, SplitTenderMath.maxEvenGuests(new BigDecimal("0.05")));
        assertEquals(SplitTenderMath.MAX_EVEN_GUESTS, SplitTenderMath.maxEvenGuests(new BigDecimal("50.00")));
        assertFalse(SplitTenderMath.isGuestCountAllowed(1, ten));
        assertFalse(SplitTenderMath.isGuestCountAllowed(6, new BigDecimal("0.05")));

        BigDecimal due = new BigDecimal("7.56");
        // Against 7.56 due, a named amount must be non-null, above zero, at most the due and in
        // whole cents: 1.505 fails on its third decimal, and 7.57 is a cent over.
        assertTrue(SplitTenderMath.isNamedAmountAllowed(new BigDecimal("1.50"), due));
        assertFalse(SplitTenderMath.isNamedAmountAllowed(new BigDecimal("1.505"), due));
        assertFalse(SplitTenderMath.isNamedAmountAllowed(new BigDecimal("0.00"), due));
        assertFalse(SplitTenderMath.isNamedAmountAllowed(new BigDecimal("7.57"), due));
        assertFalse(SplitTenderMath.isNamedAmountAllowed(null, due));

        // 7.56 − 3.78 = 3.78 still due; paying 3.78 + 4.00 = 7.78 yields 0.00 rather than −0.22.
        assertEquals(new BigDecimal("3.78"), SplitTenderMath.balanceDueBeforeTip(due, List.of(new BigDecimal("3.78"))));
        assertEquals(new BigDecimal("0.00"), SplitTenderMath.balanceDueBeforeTip(due, List.of(new BigDecimal("3.78"), new BigDecimal("4.00"))));
        // Settling needs the payments to sum to the due exactly: 3.78 + 3.77 = 7.55 is a cent
        // short.
        assertTrue(SplitTenderMath.settles(due, List.of(new BigDecimal("3.78"), new BigDecimal("3.78"))));
        assertFalse(SplitTenderMath.settles(due, List.of(new BigDecimal("3.78"), new BigDecimal("3.77"))));

        BigDecimal quarter = new BigDecimal("0.25");
        // 13.94 with quarter coins becomes 13.75 rounded down and 14.00 rounded up; with the flag
        // false it stays 13.94.
        assertEquals(new BigDecimal("13.75"), SplitTenderMath.cashToCollect(new BigDecimal("13.94"), true, quarter, CoinRoundingMode.ROUND_DOWN));
        assertEquals(new BigDecimal("14.00"), SplitTenderMath.cashToCollect(new BigDecimal("13.94"), true, quarter, CoinRoundingMode.ROUND_UP));
        assertEquals(new BigDecimal("13.94"), SplitTenderMath.cashToCollect(new BigDecimal("13.94"), false, quarter, CoinRoundingMode.ROUND_DOWN));

        BigDecimal thirty = new BigDecimal("30.00");
        BigDecimal paid = new BigDecimal("10.00");
        // 30.00 − 10.00 = 20.00 is below 25.00, so the cap is 20.00; the tip limit is 30.00 −
        // 10.00 − 15.00 = 5.00, and with 25.00 it would go negative, so it is 0.00.
        assertEquals(new BigDecimal("20.00"), SplitTenderMath.bandShareCap(thirty, paid, new BigDecimal("25.00")));
        assertEquals(new BigDecimal("5.00"), SplitTenderMath.bandTipLimit(thirty, paid, new BigDecimal("15.00")));
        assertEquals(new BigDecimal("0.00"), SplitTenderMath.bandTipLimit(thirty, paid, new BigDecimal("25.00")));
    }
}
