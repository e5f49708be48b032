package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbevia.bestring.activities.LocationListActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.standalone.StandaloneMenuActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.attribute.FileTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The self-service kiosk, opened from the selling screen of a menu that enables it. */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
        System.clearProperty("bbpos.card.entry");
    }

    /** From the selling screen of "Food Court Kiosk" (menu 3): opens the kiosk and puts a Hot Dog in the cart (with Ketchup if asked). */
    private static void openKioskWithAHotDog(AppHost host, boolean ketchup) throws Exception {
        host.menu("action_standalone");
        assertTrue(host.screen(), host.awaitActivity(10_000, StandaloneMenuActivity.class));
        host.click("product_list#0");
        if (ketchup) host.click("modifier_check");
        host.click(ketchup ? "btn_ok" : "btn_cancel"); // cancelling the modifiers adds it plain
    }

    @Test
    public void aCustomerOrdersPaysByCardIsThankedAndTheReceiptAndKitchenTicketPrint() throws Exception {
        host = new AppHost().plugCardReader().start();
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 0);
        PrintingTest.toPrinterSetup(host);
        PrintingTest.setUpPrinters(host);
        host.back();
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        FileTime kitchenBefore = Files.exists(PrintingTest.KITCHEN) ? Files.getLastModifiedTime(PrintingTest.KITCHEN) : FileTime.fromMillis(0);

        openKioskWithAHotDog(host, true);
        assertTrue(host.screen(), host.shows("1 x Hot Dog") && host.shows("Add Ketchup"));
        host.click("btn_quantity"); // the Hot Dog line: one more
        host.click("btn_increase");
        host.click("btn_ok");
        host.click("category_list#1"); // Drinks: a page of lemonade, a page of tea
        host.click("btn_page_next");
        assertEquals("Tea", host.text("page_name"));
        assertTrue(host.screen(), host.shows("Iced Tea") && !host.shows("Lemonade"));
        host.click("btn_page_back");
        host.click("product_list#0"); // Lemonade
        host.click("category_list#0");
        host.click("product_list#2"); // Hot Dog Meal, with an Iced Tea (+$0.50)
        host.click("selection_items#1");
        host.click("btn_ok");
        host.click("dining_preference");
        host.click("btn_to_go");
        host.click("btn_edit_tip");
        host.click("btn_second_percentage");
        host.click("btn_ok");
        // 2 x 6.00 + 3.50 + 9.00, 8% tax, 15% tip on 26.46
        assertEquals("$24.50", host.text("subtotal"));
        assertEquals("$3.97", host.text("tip"));
        assertEquals("$30.43", host.text("total"));
        assertEquals("To Go", host.text("dining_preference"));

        host.wifiChanged(false); // offline, the kiosk does not take the card
        host.click("btn_proceed");
        assertTrue(host.screen(), host.shows("Wi-Fi is not available."));
        host.click("btn_ok");
        host.wifiChanged(true);

        host.click("btn_proceed");
        host.click("btn_ok"); // "Proceed to payment?"
        host.type("order_note", "Jane");
        host.type("email", "jane@example.com");
        System.setProperty("bbpos.card.entry", "tap");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("Thank you, Jane!")));
        assertTrue(host.screen(), host.await(20_000, () -> host.top() instanceof MenuActivity));
        assertEquals("0 items", host.text("btn_pay_here_items"));

        assertEquals(1, standIns.server.orders().size());
        JsonObject sale = standIns.server.orders().get(0);
        assertEquals("PROCESSED", sale.get("status").getAsString());
        JsonObject order = sale.getAsJsonObject("order");
        assertEquals("Jane", order.get("orderNote").getAsString());
        assertEquals("1", order.get("source").getAsString()); // STANDALONE
        assertEquals("1", order.get("diningPreference").getAsString()); // TO_GO
        assertEquals("30.43", order.get("grandTotal").getAsString());
        JsonArray items = order.getAsJsonArray("items");
        assertEquals(1301, items.get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(2, items.get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals(3005, items.get(0).getAsJsonObject().getAsJsonArray("modifiers").get(0).getAsJsonObject().get("modifierId").getAsLong());
        assertEquals(1305, items.get(1).getAsJsonObject().getAsJsonArray("subItems").get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals(1304, items.get(2).getAsJsonObject().get("productId").getAsLong());
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("4", payment.get("type").getAsString());
        assertEquals("jane@example.com", payment.get("email").getAsString());
        assertEquals("3.97", payment.get("tip").getAsString());

        // the customer copy and the kitchen copy on the receipt printer, the ticket on the kitchen printer
        assertEquals(2, standIns.printer.cuts());
        assertTrue(host.await(15_000, () -> {
            try {
                return Files.getLastModifiedTime(PrintingTest.KITCHEN).compareTo(kitchenBefore) > 0;
            } catch (java.io.IOException e) {
                return false;
            }
        }));
    }

    /** Rebuilt while a dialog shows (the tablet turned), the kiosk keeps working: the modifiers, combo and quantity dialogs close, the tip dialog still sets the tip, the thank-you ends the sale. */
    @Test
    public void dialogsShownWhenTheKioskIsRebuiltCloseOrStillWork() throws Exception {
        host = new AppHost().plugCardReader().start();
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 0);
        openKioskWithAHotDog(host, false);
        host.click("product_list#0");
        host.recreate();
        assertTrue(host.screen(), host.top() instanceof StandaloneMenuActivity && host.topDialog() == null);
        host.click("product_list#2"); // Hot Dog Meal: its combo choices
        host.recreate();
        assertTrue(host.screen(), host.topDialog() == null);
        host.click("product_list#0");
        host.click("btn_cancel");
        host.click("btn_quantity");
        host.recreate();
        assertTrue(host.screen(), host.topDialog() == null);
        host.click("btn_edit_tip");
        host.recreate();
        host.click("btn_second_percentage");
        host.click("btn_ok");
        assertEquals("Tip (15%)", host.text("label_tip"));

        host.click("product_list#0");
        host.click("btn_cancel"); // a plain Hot Dog
        host.click("btn_proceed");
        host.click("btn_ok");
        host.type("order_note", "Jane");
        host.type("email", "jane@example.com");
        System.setProperty("bbpos.card.entry", "tap");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("Thank you, Jane!")));
        host.recreate(); // the thank-you closes and the sale ends
        assertTrue(host.screen(), host.await(5_000, () -> host.top() instanceof MenuActivity));
        assertEquals(1, standIns.server.orders().size());
    }

    /** The kiosk takes cards only: with card payments off it refuses, and with them on but no reader it refuses too. */
    @Test
    public void paymentIsRefusedWithCardPaymentsDisabledAndWithoutTheReader() throws Exception {
        standIns.server.setCreditEnabled(3, 103, false);
        host = new AppHost().start(); // no card reader plugged in
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 0);
        openKioskWithAHotDog(host, false);
        host.click("btn_proceed");
        assertTrue(host.screen(), host.shows("Credit card payments are disabled."));
        host.click("btn_ok");

        // card payments turned on; the menu is synced again on the way back to the selling screen
        standIns.server.setCreditEnabled(3, 103, true);
        host.click("btn_cancel_order");
        host.click("btn_ok");
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        host.back();
        assertTrue(host.screen(), host.awaitActivity(10_000, LocationListActivity.class));
        host.click("list_view#0");
        assertTrue(host.screen(), host.awaitActivity(10_000, MenuActivity.class));
        assertTrue(host.screen(), host.await(20_000, () -> host.topDialog() == null));
        openKioskWithAHotDog(host, false);
        host.click("btn_proceed");
        assertTrue(host.screen(), host.shows("The card reader is not connected."));
        host.click("btn_ok");
        assertTrue(host.top() instanceof StandaloneMenuActivity);
        assertTrue(standIns.server.orders().isEmpty());
    }
}
