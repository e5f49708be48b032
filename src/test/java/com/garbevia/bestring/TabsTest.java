package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.activities.TabsHomeActivity;
import com.garbevia.bestring.models.DisplayTab;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local tabs of the Bar & Grill menu (no cloud tabs), from the selling screen's Tabs button. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private StandIns standIns;
    /**
     * Null until setUp assigns it, which is why tearDown checks it before stopping.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        host = new AppHost().plugCardReader().start();
        SetupFlowTest.toSellingScreen(host, "bob", "2222", 0);
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /**
     * Waits up to 5 s for the tabs screen. The assertion message is a dump of the current screen,
     * so a failure shows where the app stopped instead.
     */
    static void toTabs(AppHost host) throws Exception {
        host.click("btn_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, TabsHomeActivity.class));
    }

    /** Sells the product, opens a tab with that name from the cart and is back on the emptied selling screen. */
    static void openTab(AppHost host, String product, String name) throws Exception {
        SellingTest.tap(host, product);
        toTabs(host);
        host.click("btn_create_tab");
        host.type("tab_name_entry", name);
        host.click("btn_ok");
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        // An empty pay-here button proves the cart moved onto the tab rather than staying in the
        // cart.
        assertEquals("0 items $0.00", SellingTest.payHere(host));
    }

    /** The row of the tab list showing this tab, scrolled into view. */
    static View row(AppHost host, String name) throws Exception {
        ListView list = (ListView) host.find("tab_list");
        // Walks the adapter's items, not the visible children, so a tab scrolled off screen is
        // still found; names are compared exactly.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((DisplayTab) list.getItemAtPosition(i)).getTabName())) {
                // Scrolls the row into view, and pump gives layout time to create its child view
                // before it is read.
                list.setSelection(i);
                host.pump(100);
                // Child index is the adapter position minus the first visible position, e.g.
                // position 7 with position 5 at the top gives child 2.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // No matching name gives null, which shown turns into "not listed" and pick turns into a
        // failed assertion.
        return null;
    }

    /** Taps the tab's row (checks or unchecks it). */
    static void pick(AppHost host, String name) throws Exception {
        ListView list = (ListView) host.find("tab_list");
        View row = row(host, name);
        assertNotNull(name + "\n" + host.screen(), row);
        // Clicks by the adapter position taken from the found view, so the click hits the right
        // tab even after scrolling.
        host.click("tab_list#" + list.getPositionForView(row));
    }

    /** The tab's row as shown: "NAME: 2 items · Total · $10.80", null when it is not listed. */
    static String shown(AppHost host, String name) throws Exception {
        View row = row(host, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.tab_name)).getText() + ": "
                + ((TextView) row.findViewById(R.id.tab_description)).getText();
    }

    /** Cash on the payment screen: enough cash, no receipt, then the payment-complete screen is dismissed. */
    static void payCash(AppHost host, String cash) throws Exception {
        // Types the cash amount, where CloudTabsTest uses the denomination buttons instead.
        host.click("btn_cash");
        host.type("amount_entry", cash);
        host.click("btn_no_receipt");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("#grand_total_table")));
        host.back(); // the tablet's payment-complete dialog has no Done button
    }

    private JsonObject orderOfTab(String name) throws Exception {
        // If no matching order arrives within 10 s, this assertion fails before the get() below
        // could throw on an empty result.
        assertTrue(host.await(10_000, () -> standIns.server.orders().stream().anyMatch(o -> name.equals(tabName(o)))));
        return standIns.server.orders().stream().filter(o -> name.equals(tabName(o))).findFirst().get().getAsJsonObject("order");
    }

    private static String tabName(JsonObject record) {
        // Orders without a tab object give null, so they never match a name.
        JsonObject tab = record.getAsJsonObject("order").getAsJsonObject("tab");
        return tab == null ? null : tab.get("name").getAsString();
    }

    private static List<Long> products(JsonObject order) {
        List<Long> ids = new ArrayList<>();
        // Keeps the items' order and any repeats, so the assertions check sequence as well as
        // content.
        for (var item : order.getAsJsonArray("items")) ids.add(item.getAsJsonObject().get("productId").getAsLong());
        return ids;
    }

    @Test
    public void aTabFromTheCartTakesASecondCartIsRenamedMergedAndClosedByCash() throws Exception {
        openTab(host, "Draft Beer", "Smith");
        SellingTest.tap(host, "Soda");
        toTabs(host);
        // Adding the cart to a tab stays disabled until a tab is picked.
        assertFalse(host.find("btn_add_cart_tab").isEnabled());
        pick(host, "SMITH");
        host.click("btn_add_cart_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        assertEquals("0 items $0.00", SellingTest.payHere(host));
        openTab(host, "House Wine", "Jones");

        toTabs(host);
        // With 8 % tax, SMITH is Draft Beer 7.00 plus Soda 3.00 = 10.00 + 0.80 = 10.80, and JONES
        // is House Wine 9.00 + 0.72 = 9.72.
        assertEquals("SMITH: 2 items · Total · $10.80", shown(host, "SMITH"));
        assertEquals("JONES: 1 item · Total · $9.72", shown(host, "JONES"));
        host.longPress("tab_list#" + ((ListView) host.find("tab_list")).getPositionForView(row(host, "SMITH")));
        host.type("tab_name_entry", "jones");
        // The name check ignores case: "jones" clashes with the existing JONES.
        assertFalse(host.find("btn_ok").isEnabled()); // taken by the other tab
        host.type("tab_name_entry", "Smiths");
        host.click("btn_ok");
        assertEquals("SMITHS: 2 items · Total · $10.80", shown(host, "SMITHS"));
        // the renamed tab is no longer picked: Close opens the one picked next
        pick(host, "JONES");
        host.click("btn_close_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
        assertEquals("$9.72", host.text("order_total"));
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, TabsHomeActivity.class));

        pick(host, "SMITHS");
        pick(host, "JONES");
        host.click("btn_merge_tabs");
        host.click("merge_tab_list#1"); // JONES
        host.click("btn_ok");
        assertEquals(1, ((ListView) host.find("tab_list")).getCount());
        // The merge target keeps its name and takes every item: 10.80 + 9.72 = 20.52 over 3 items,
        // and SMITHS leaves the list.
        assertEquals("JONES: 3 items · Total · $20.52", shown(host, "JONES"));

        pick(host, "JONES");
        host.click("btn_close_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
        assertEquals("$20.52", host.text("order_total"));
        // 25.00 paid on 20.52 gives the 4.48 change asserted below.
        payCash(host, "25.00");
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        toTabs(host);
        // A tab paid in full leaves the local list.
        assertEquals(0, ((ListView) host.find("tab_list")).getCount());

        JsonObject order = orderOfTab("JONES");
        assertTrue(order.get("isTab").getAsBoolean());
        assertEquals(List.of(1001L, 1002L, 1006L), products(order));
        assertEquals(new BigDecimal("20.52"), order.get("grandTotal").getAsBigDecimal());
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("0", payment.get("type").getAsString());
        assertEquals(new BigDecimal("4.48"), payment.get("changeDue").getAsBigDecimal());
    }

    /** A tab's item voided with the admin code on the payment screen is gone from the stored tab too. */
    @Test
    public void anItemVoidedOnATabLeavesTheStoredTab() throws Exception {
        openTab(host, "Draft Beer", "Smith");
        SellingTest.tap(host, "Soda");
        toTabs(host);
        pick(host, "SMITH");
        host.click("btn_add_cart_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        toTabs(host);
        pick(host, "SMITH");
        host.click("btn_close_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
        host.click("items_list#1"); // Soda
        host.type("admin_code", "12345");
        host.click("option_void");
        host.click("btn_ok");
        // Voiding the Soda takes 3.24 (3.00 + 0.24 tax) off 10.80, leaving 7.56.
        assertEquals("$7.56", host.text("order_total"));
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, TabsHomeActivity.class));
        assertEquals("SMITH: 1 item · Total · $7.56", shown(host, "SMITH"));
    }

    /** Deleting asks the manager code (the admin code is refused) and sends the tab's items as a deleted, unpaid order. */
    @Test
    public void deletingATabNeedsTheManagerCodeAndSendsItsItemsAsADeletedOrder() throws Exception {
        openTab(host, "Draft Beer", "Doe");
        toTabs(host);
        pick(host, "DOE");
        host.click("btn_delete_tab");
        assertTrue(host.screen(), host.shows("Manager Code"));
        host.type("admin_code_entry", "12345");
        host.click("btn_ok");
        // The admin code gets an error on the entry field, and the tab and the server's orders
        // stay untouched.
        assertNotNull(((EditText) host.find("admin_code_entry")).getError());
        assertEquals("DOE: 1 item · Total · $7.56", shown(host, "DOE"));
        assertTrue(standIns.server.orders().isEmpty());

        host.type("admin_code_entry", "56789");
        host.click("btn_ok");
        // The manager code removes the tab, then the deleted order is sent to the server.
        assertTrue(host.screen(), host.await(5_000, () -> ((ListView) host.find("tab_list")).getCount() == 0));
        JsonObject order = orderOfTab("DOE");
        assertEquals("7", order.getAsJsonObject("tab").get("status").getAsString()); // DELETED
        assertEquals(List.of(1001L), products(order));
        JsonArray payments = order.getAsJsonArray("payments");
        assertEquals("11", payments.get(0).getAsJsonObject().get("type").getAsString()); // no payment needed
    }

    /** With a receipt printer set up, the tab found by name prints the items picked from it. */
    @Test
    public void aTabFoundBySearchPrintsThePickedItemsOnTheReceiptPrinter() throws Exception {
        PrintingTest.toMenuWithReceiptPrinter(host);
        // This Soda is still in the cart, so it joins SMITH's tab along with the Draft Beer.
        SellingTest.tap(host, "Soda");
        openTab(host, "Draft Beer", "Smith");
        openTab(host, "House Wine", "Jones");

        toTabs(host);
        // A lowercase partial name matches SMITH only, which the list count of 1 confirms.
        host.type("tab_name_entry", "smi");
        host.click("btn_search_tabs");
        assertEquals(1, ((ListView) host.find("tab_list")).getCount());
        pick(host, "SMITH");
        host.click("btn_print_tab");
        assertTrue(host.screen(), host.shows("Draft Beer") && host.shows("Soda"));
        host.click("btn_ok");
        // Confirming the print dialog with no item picked prints nothing.
        assertEquals(0, standIns.printer.cuts()); // nothing picked yet
        // Picking an item makes the second confirm print it: one cut, with raster rows sent to the
        // printer.
        host.click("product_list#1");
        host.click("btn_ok");
        assertTrue(host.screen(), host.awaitActivity(10_000, MenuActivity.class));
        assertEquals(1, standIns.printer.cuts());
        assertTrue(standIns.printer.rasterRows() > 0);
    }

    /** Rebuilt while the print dialog shows (the tablet turned), the tabs screen stays, the dialog closes and opens again. */
    @Test
    public void thePrintDialogClosesWhenTheTabsScreenIsRebuilt() throws Exception {
        PrintingTest.toMenuWithReceiptPrinter(host);
        openTab(host, "Draft Beer", "Smith");
        toTabs(host);
        pick(host, "SMITH");
        host.click("btn_print_tab");
        // The rebuild drops the open print dialog, and the tabs screen stays on top.
        host.recreate();
        assertTrue(host.screen(), host.top() instanceof TabsHomeActivity && host.topDialog() == null);
        // The rebuild clears the earlier pick, so the tab is picked again before printing.
        pick(host, "SMITH");
        host.click("btn_print_tab");
        assertTrue(host.screen(), host.shows("Draft Beer"));
    }

    /**
     * A 10 % discount takes every regular-priced item down (10.00 + 0.80 tax -> 9.00 + 0.72); a
     * comp sends the picked tab (not the one discounted before) at no charge; a comp that keeps
     * the gratuity is paid for the tip alone.
     */
    @Test
    public void discountAndCompActOnThePickedTabAndACompKeepingTheGratuityIsPaidForTheTip() throws Exception {
        // The Soda tapped first goes onto ANN's tab with the Draft Beer: 10.00 + 0.80 = 10.80
        // before the discount.
        SellingTest.tap(host, "Soda");
        openTab(host, "Draft Beer", "Ann");
        openTab(host, "House Wine", "Ben");
        openTab(host, "Soda", "Cy");
        toTabs(host);
        pick(host, "ANN");
        host.click("btn_tab_discount");
        host.type("admin_code_entry", "12345");
        host.type("discount_percentage", "10");
        host.click("btn_ok");
        // 10 % takes ANN to 9.00 + 0.72 tax = 9.72, and the row's label changes from Total to
        // Discounted.
        assertEquals("ANN: 2 items · Discounted · $9.72", shown(host, "ANN"));
        // ANN is still picked and already discounted, so the discount button turns off.
        assertFalse(host.find("btn_tab_discount").isEnabled());

        pick(host, "BEN");
        host.click("btn_comp_tab");
        host.type("admin_code_entry", "12345");
        host.click("btn_ok");
        JsonObject comped = orderOfTab("BEN");
        assertEquals("2", comped.getAsJsonObject("tab").get("status").getAsString()); // COMPLEMENTARY
        assertEquals(0, BigDecimal.ZERO.compareTo(comped.get("grandTotal").getAsBigDecimal()));
        // Comping BEN left ANN's discount and total as they were.
        assertEquals("ANN: 2 items · Discounted · $9.72", shown(host, "ANN"));
        assertEquals(null, shown(host, "BEN"));

        // a $2.00 gratuity is put on CY's tab, then CY is comped keeping it
        pick(host, "CY");
        host.click("btn_close_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
        host.click("btn_gratuity");
        host.type("tip_amount", "2.00");
        host.click("btn_ok");
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, TabsHomeActivity.class));
        pick(host, "CY");
        host.click("btn_comp_tab");
        host.type("admin_code_entry", "12345");
        host.click("btn_ok");
        // The comp dialog shows the $2.00 gratuity set on CY's payment screen.
        assertTrue(host.screen(), host.shows("$2.00"));
        host.click("btn_ok"); // keep the gratuity
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
        assertEquals("$2.00", host.text("order_total"));
        // The comp zeroes the items, so the kept tip is the whole total: 2.00 paid with no change.
        payCash(host, "2.00");
        JsonObject order = orderOfTab("CY");
        assertEquals("2", order.getAsJsonObject("tab").get("status").getAsString());
        assertEquals(0, new BigDecimal("2.00").compareTo(order.get("tip").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("2.00").compareTo(order.get("grandTotal").getAsBigDecimal()));
    }
}
