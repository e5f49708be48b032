/*
 * Tests cash tenders, the order the server stores, and the batch queue with its later upload.
 * There is no @Before: each test calls toSellingScreen itself, so a test can change the default
 * locale before the app starts. Helpers sell products, open the payment screen, and fetch the
 * single stored order. The badge's visibility shows whether orders are waiting in the queue. The
 * last test calls OrderValidator directly, without starting anything.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.SettingsActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.utils.OrderValidator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The payment screen's cash tender, the order on the server, the batch queue and its upload. */
@RunWith(RobolectricTestRunner.class)
public class CashPaymentTest {

    private StandIns standIns;
    private AppHost host;

    @After
    public void tearDown() {
        // Both may be null because the validator test never starts the server or the app.
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /** Starts the stand-ins and the app and goes to the selling screen of the location row's menu. */
    private void toSellingScreen(int locationRow) throws Exception {
        // Started here rather than in a @Before, so anything a test sets first, such as the
        // locale, is in place when the app starts.
        standIns = StandIns.start();
        host = new AppHost().plugCardReader().start();
        SetupFlowTest.toSellingScreen(host, "alice", "1111", locationRow);
    }

    /** Sells the products and opens the payment screen. */
    private void sellAndPayHere(String... products) throws Exception {
        for (String product : products) SellingTest.tap(host, product);
        host.click("btn_pay_here");
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
    }

    /** The only order the stand-in server holds. */
    private JsonObject storedOrder() {
        // Exactly one order. A duplicate upload fails here.
        assertEquals(1, standIns.server.orders().size());
        return standIns.server.orders().get(0).getAsJsonObject("order");
    }

    private boolean badgeShown() {
        // A visible count badge means orders are waiting in the queue.
        return host.find("batched_orders_count").getVisibility() == View.VISIBLE;
    }

    @Test
    public void aCashSaleShowsTheChangeReachesTheOrderServerAndEmptiesTheCart() throws Exception {
        toSellingScreen(1);
        sellAndPayHere("Draft Beer", "Soda");
        // Draft Beer and Soda at location row 1: subtotal 10.00 plus tax 0.80.
        assertEquals("$10.80", host.text("order_total"));

        host.click("btn_cash");
        assertEquals("$10.80", host.text("total"));
        host.type("amount_entry", "5.00");
        // 5.00 is below 10.80, so the sale cannot be completed.
        assertFalse(host.find("btn_ok").isEnabled());
        host.type("amount_entry", "20.00");
        // 20.00 - 10.80 = 9.20.
        assertEquals("$9.20", host.text("change_due"));
        host.click("btn_no_receipt");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("#grand_total")));
        assertEquals("$10.80", host.text("grand_total"));

        host.back(); // the payment-complete screen is cancelable
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        assertEquals("0 items $0.00", SellingTest.payHere(host));
        // The order must reach the server with nothing left in the queue.
        assertTrue(host.screen(), host.await(10_000, () -> standIns.server.orders().size() == 1 && !badgeShown()));
        JsonObject order = storedOrder();
        assertEquals("PROCESSED", standIns.server.orders().get(0).get("status").getAsString());
        JsonArray items = order.getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals(1001, items.get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(1006, items.get(1).getAsJsonObject().get("productId").getAsLong());
        assertEquals(new BigDecimal("10.00"), order.get("subtotal").getAsBigDecimal());
        // compareTo ignores scale, so 0.8 and 0.80 both pass. The equals checks on the other
        // amounts also require two decimal places.
        assertEquals(0, new BigDecimal("0.80").compareTo(order.get("taxesTotal").getAsBigDecimal()));
        assertEquals(new BigDecimal("10.80"), order.get("grandTotal").getAsBigDecimal());
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        // Cash is recorded as payment type 0.
        assertEquals("0", payment.get("type").getAsString());
        assertEquals(new BigDecimal("10.80"), payment.get("amount").getAsBigDecimal());
        assertEquals(new BigDecimal("9.20"), payment.get("changeDue").getAsBigDecimal());
    }

    /** On a tablet set to German the amount is still read in dollars and cents: 5.00 does not pay $10.80. */
    @Test
    public void onAGermanTabletTheCashAmountIsReadInDollarsAndCents() throws Exception {
        // The default locale is JVM-wide, so it is restored in finally whatever the test does.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            toSellingScreen(1);
            sellAndPayHere("Draft Beer", "Soda");
            host.click("btn_cash");
            host.type("amount_entry", "5.00");
            // The field keeps the dot, while the German locale writes decimals with a comma. The
            // amount is read as five dollars, not five hundred, so it stays below 10.80.
            assertEquals("5.00", host.text("amount_entry"));
            assertFalse(host.find("btn_ok").isEnabled());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The order server is down while the sale is made: the queued order waits on the badge until a screen starts the upload again. */
    @Test
    public void withBatchSendingTheCashOrderIsQueuedAndTheUploadServiceSendsIt() throws Exception {
        toSellingScreen(1);
        host.menu("action_settings");
        assertTrue(host.screen(), host.awaitActivity(5_000, SettingsActivity.class));
        host.click("advanced_settings");
        // Advanced settings open only after the admin code is accepted.
        host.type("admin_code_entry", "12345");
        host.click("btn_ok");
        // Row 3 of the sending-type spinner is the batch setting this test needs.
        host.click("order_sending_type_spinner#3");
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));

        // Stopped before the sale, so the upload fails and the order stays in the queue.
        standIns.server.stop(StandInServer.Server.ORDER_HANDLER);
        sellAndPayHere("House Wine");
        host.click("btn_cash");
        host.click("btn_email");
        host.click("btn_fast_cash");
        host.type("email_address_text", "guest@example.com");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("#grand_total")));
        assertTrue(host.screen(), badgeShown());
        // The badge shows the one queued order.
        assertEquals("1", host.text("batched_orders_count"));
        assertTrue(standIns.server.orders().isEmpty());

        standIns.server.start(StandInServer.Server.ORDER_HANDLER);
        // Leaving the payment-complete screen starts a new screen, which restarts the upload now
        // that the server is up.
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        assertTrue(host.screen(), host.await(10_000, () -> !badgeShown()));
        JsonObject order = storedOrder();
        // The stored order carries sendType 1, where the direct sale's order is not checked for
        // it.
        assertEquals("1", order.get("sendType").getAsString());
        assertEquals(1002, order.getAsJsonArray("items").get(0).getAsJsonObject().get("productId").getAsLong());
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("1", payment.get("type").getAsString());
        // House Wine alone comes to 9.72.
        assertEquals(new BigDecimal("9.72"), payment.get("amount").getAsBigDecimal());
        assertEquals("guest@example.com", payment.get("email").getAsString());
    }

    /**
     * VIP Lounge: denomination buttons, coins rounded down to the quarter, 4 % cash discount, and the
     * 1.50 venue fee on cash: 12.00 - 4 % = 11.52, tax 0.92, fee 1.50, 13.94 collected as 13.75.
     */
    @Test
    public void theVipLoungeCollectsCashWithButtonsCoinRoundingAndTheCashDiscount() throws Exception {
        toSellingScreen(2);
        sellAndPayHere("Signature Cocktail");
        // 12.96 is the price with tax, before the cash-only discount and fee are applied.
        assertEquals("$12.96", host.text("order_total"));

        host.click("btn_cash");
        // 13.94 rounded down to a quarter: 13.94 / 0.25 = 55.76, and 55 x 0.25 = 13.75.
        assertEquals("$13.75", host.text("total"));
        // Coins below a quarter are not taken, so the dime button is disabled.
        assertFalse(host.find("btn_increase_dime").isEnabled());
        host.click("btn_increase_10");
        // 10.00 alone is short of 13.75.
        assertFalse(host.find("btn_ok").isEnabled());
        host.click("btn_increase_5");
        // 10 + 5 = 15.00, and 15.00 - 13.75 = 1.25.
        assertEquals("$1.25", host.text("change_due"));
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("#grand_total")));
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));

        assertTrue(host.screen(), host.await(10_000, () -> standIns.server.orders().size() == 1));
        JsonObject order = storedOrder();
        // 12.00 less 4 % is 11.52. Tax 0.92 is about 8 % of that, as 0.80 is of 10.00 above.
        assertEquals(new BigDecimal("11.52"), order.get("subtotal").getAsBigDecimal());
        assertEquals(0, new BigDecimal("0.92").compareTo(order.get("taxesTotal").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("1.50").compareTo(order.get("customFeeTotal").getAsBigDecimal()));
        // 11.52 + 0.92 + 1.50 = 13.94, the figure before coin rounding.
        assertEquals(new BigDecimal("13.94"), order.get("grandTotal").getAsBigDecimal());
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals(new BigDecimal("13.75"), payment.get("amount").getAsBigDecimal());
        // 13.75 - 13.94 = -0.19, the amount given up by rounding down.
        assertEquals(new BigDecimal("-0.19"), payment.get("coinRoundedAmount").getAsBigDecimal());
        assertEquals(new BigDecimal("1.25"), payment.get("changeDue").getAsBigDecimal());
    }

    /** The checks made before an order is sent or queued name every fault; a free order needs no payment. */
    @Test
    public void theOrderValidatorNamesEveryFaultAndLetsAFreeOrderPassWithoutPayment() {
        // Only a blank id, a negative total and a positive pre-charge total are set. Every other
        // field keeps the value a new Order has.
        Order order = new Order();
        order.setOrderId(" ");
        order.setGrandTotal(new BigDecimal("-1.00"));
        order.setGrandTotalBeforeVariableCharges(new BigDecimal("5.00"));
        // The messages are joined with "; " in a fixed order. Splitting them back compares both
        // the set and the order, and a blank id counts as empty.
        assertEquals(List.of("Order ID cannot be empty", "Menu ID must be greater than 0", "Location ID must be greater than 0",
                "User ID must be greater than 0", "Order must contain at least one item", "Grand total cannot be negative",
                "Payment information is required for orders with amount greater than zero"),
                List.of(OrderValidator.validate(order).getAllErrorMessages().split("; ")));

        order.setOrderId("100001-1-1");
        order.setMenuId(1);
        order.setLocationId(101);
        order.setUserId(201);
        // With both totals at zero and an empty payment list, the payment fault goes away.
        order.setGrandTotal(BigDecimal.ZERO);
        order.setGrandTotalBeforeVariableCharges(BigDecimal.ZERO);
        order.setPayments(new ArrayList<>());
        // Only the missing item is left, so an order with no items is refused even when it costs
        // nothing.
        assertEquals("Order must contain at least one item", OrderValidator.validate(order).getAllErrorMessages());
    }
}
