/*
 * Drives the app under Robolectric to check the past-orders screen. Sales are rung up with
 * cashSale, the list is opened through Settings behind the manager code by openPastOrders, and
 * rows() reads the list back as normalized text for the assertions. Each test creates its own
 * standIns and host, and tearDown releases both, so no state carries between tests. Upload
 * behaviour is checked by stopping and starting parts of standIns.server around an action, then
 * bringing Settings or the menu to the front so the upload services start. cashSale and
 * openPastOrders are static and take the host as a parameter, so any test holding an AppHost can
 * call them.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.PastOrdersActivity;
import com.garbevia.bestring.activities.SettingsActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.daos.BatchedLogDao;
import com.garbevia.bestring.models.BatchedLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Past orders (list, search, reprint, e-mail, void with the manager code), the void queue and the log queue. */
@RunWith(RobolectricTestRunner.class)
public class PastOrdersTest {

    /**
     * Set by toSellingScreen. It stays null if a test fails before that point, which is why
     * tearDown checks it before closing.
     */
    private StandIns standIns;
    private AppHost host;

    /**
     * Runs after every test, passed or failed. The host is stopped before standIns is closed, and
     * each null check covers a test that failed before its field was set.
     */
    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /** Starts the stand-ins and the app and logs alice in at Main Stage Bar (Bar & Grill, past orders behind the manager code). */
    private void toSellingScreen() throws Exception {
        standIns = StandIns.start();
        host = new AppHost().plugCardReader().start();
        // Reuses the setup flow's helper to log in, so every test here begins on the selling
        // screen.
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
    }

    /** From the selling screen: sells the products for fast cash with the receipt e-mailed to this address (null: no receipt) and returns to the menu. */
    static void cashSale(AppHost host, String email, String... products) throws Exception {
        for (String product : products) SellingTest.tap(host, product);
        // Cash is chosen before the receipt option. A null email picks the no-receipt button, so
        // the address dialog is filled in only when an address was given.
        host.click("btn_pay_here");
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
        host.click("btn_cash");
        host.click(email == null ? "btn_no_receipt" : "btn_email");
        host.click("btn_fast_cash");
        if (email != null) {
            host.type("email_address_text", email);
            host.click("btn_ok");
        }
        // Waits up to 20 seconds for the grand total to show, which the helper takes as the sign
        // that payment completed.
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("#grand_total")));
        // Back leaves the completed-payment screen. The helper returns only once the menu is on
        // top again, so calls can be chained.
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
    }

    /** From the selling screen or Settings: Settings > Past Orders with the manager code. */
    static void openPastOrders(AppHost host) throws Exception {
        // When Settings is already on top the menu action is skipped, so the helper works from
        // either screen.
        if (!(host.top() instanceof SettingsActivity)) host.menu("action_settings");
        assertTrue(host.screen(), host.awaitActivity(5_000, SettingsActivity.class));
        host.click("past_orders");
        // This is the same admin_code_entry prompt that guards Void and Delete later.
        host.type("admin_code_entry", "56789");
        host.click("btn_ok");
        assertTrue(host.screen(), host.awaitActivity(5_000, PastOrdersActivity.class));
    }

    /** The rows of the past orders list as shown: order id, date, total, status. */
    private List<String> rows() {
        // Reads whatever rows are currently laid out. Each child is cast to TextView.
        ViewGroup list = (ViewGroup) host.find("past_orders_list");
        List<String> rows = new ArrayList<>();
        // Runs of whitespace, including line breaks between columns, collapse to one space. For
        // example, "A1\n  $9.72   SENT " becomes "A1 $9.72 SENT", which is the form the endsWith
        // checks match.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString().replaceAll("\\s+", " ").trim());
        return rows;
    }

    private String orderIdOfRow(int row) {
        // The order id is the first space-separated token of the normalized row. An index past the
        // end of the list throws.
        return rows().get(row).split(" ")[0];
    }

    /** Taps Void on the shown order and enters the code. */
    private void voidWithCode(String code) throws Exception {
        host.click("btn_void");
        host.type("admin_code_entry", code);
        host.click("btn_ok");
    }

    @Test
    public void pastOrdersListTheSalesEmailsReprintsAndVoidsWithTheManagerCodeOnly() throws Exception {
        toSellingScreen();
        PrintingTest.toMenuWithReceiptPrinter(host);
        cashSale(host, "guest@example.com", "Draft Beer", "Soda");
        cashSale(host, null, "House Wine");
        // Both sales must reach the server before the list is opened, since the rows are expected
        // to show SENT.
        assertTrue(host.screen(), host.await(10_000, () -> standIns.server.orders().size() == 2));

        openPastOrders(host);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        // The later sale, one House Wine with no receipt, is expected first. So row 0 is the sale
        // that is voided and row 1 is the emailed sale.
        assertTrue(rows.toString(), rows.get(0).endsWith(" $9.72 SENT") && rows.get(1).endsWith(" $10.80 SENT"));
        String emailed = orderIdOfRow(1);
        String voided = orderIdOfRow(0);

        // searched by the receipt's e-mail; today's dates on the calendar keep both
        host.type("search_text", "guest@example.com");
        host.click("btn_search");
        // The filtered row is compared with the row captured before the search, so filtering must
        // not change the row's text.
        assertEquals(List.of(rows.get(1)), rows());
        host.click("btn_clear_search");
        host.click("btn_date_range");
        // Confirming the date-range dialog without changes keeps today's range, so the full list
        // returns in the same order.
        host.click("btn_ok");
        assertEquals(rows, rows());
        // The message begins with the count and today's date formatted MM/dd/yyyy as the start of
        // the range.
        assertTrue(host.text("message"), host.text("message").startsWith("2 order(s) shown: " + new SimpleDateFormat("MM/dd/yyyy").format(new Date())));

        // the e-mail receipt goes to the address the sale registered
        host.click("past_orders_list#1");
        assertEquals(emailed, host.text("order_id"));
        assertEquals("$10.80", host.text("order_total"));
        host.click("btn_send_email");
        // The dialog prefills the address recorded with the sale; nothing is typed here.
        assertEquals("guest@example.com", host.text("registered_email_value"));
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(5_000, () -> host.shows("The email was sent.")));
        host.click("btn_ok");
        // Exactly one email request reaches the server, and it carries the order id and the
        // recorded address.
        assertEquals(1, standIns.server.emails().size());
        assertEquals(emailed, standIns.server.emails().get(0).get("orderId").getAsString());
        assertEquals("guest@example.com", standIns.server.emails().get(0).get("email").getAsString());

        // a customer copy is printed again
        int cuts = standIns.printer.cuts();
        host.click("btn_print");
        // The first choice in the print dialog is expected to be the customer copy.
        host.click("select_dialog_listview#0");
        assertTrue(host.screen(), host.await(10_000, () -> standIns.printer.cuts() == cuts + 1));
        assertTrue(host.screen(), host.await(10_000, () -> host.topDialog() == null)); // the printing dialog goes

        // a wrong manager code leaves the order as it is; the right one voids it on the server
        host.click("past_orders_list#0");
        assertEquals("$9.72", host.text("order_total"));
        // A wrong code keeps the prompt open and sends nothing. The one-second pump gives any
        // request time to arrive before voids() is checked empty.
        voidWithCode("11111");
        assertTrue(host.screen(), host.shows("Manager Code"));
        host.pump(1_000);
        assertTrue(standIns.server.voids().isEmpty());
        // Cancel closes the prompt, so the next void starts again from the order screen.
        host.click("btn_cancel");
        voidWithCode("56789");
        assertTrue(host.screen(), host.await(5_000, () -> host.shows("The order was voided.")));
        assertEquals("VOIDED", standIns.server.order(voided).get("status").getAsString());
        // A direct void arrives as POST. Compare the queued void in the next test, which arrives
        // as PUT with batch set.
        assertEquals("POST", standIns.server.voids().get(0).get("method").getAsString());
        assertEquals("VOIDED", host.text("order_status"));
        // The list refreshes in place after the void, and the other sale stays PROCESSED on the
        // server.
        assertTrue(rows().toString(), rows().get(0).endsWith(" $9.72 VOIDED"));
        assertEquals("PROCESSED", standIns.server.order(emailed).get("status").getAsString());
    }

    /** The order server is down when the order is voided: the void is queued, and the upload service sends it once the server is back. */
    @Test
    public void aVoidWithoutTheOrderServerIsQueuedAndUploadedOnceItIsBack() throws Exception {
        toSellingScreen();
        cashSale(host, null, "House Wine");
        assertTrue(host.screen(), host.await(10_000, () -> standIns.server.orders().size() == 1));
        openPastOrders(host);
        String orderId = orderIdOfRow(0);
        host.click("past_orders_list#0");

        // Only the order handler is stopped, so the void is kept locally as VOID_BATCHED instead
        // of failing.
        standIns.server.stop(StandInServer.Server.ORDER_HANDLER);
        voidWithCode("56789");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("The void is queued")));
        host.click("btn_ok");
        assertEquals("VOID_BATCHED", host.text("order_status"));
        assertTrue(rows().toString(), rows().get(0).endsWith(" VOID_BATCHED"));
        assertTrue(standIns.server.voids().isEmpty());

        standIns.server.start(StandInServer.Server.ORDER_HANDLER);
        host.back(); // Settings comes back to the front and starts the upload services
        // The queued void is sent only once the upload services run. It arrives as a PUT flagged
        // batch, and the local status then becomes VOID_SENT.
        assertTrue(host.screen(), host.await(10_000, () -> standIns.server.voids().size() == 1));
        JsonObject queued = standIns.server.voids().get(0);
        assertEquals(orderId, queued.get("orderId").getAsString());
        assertEquals("PUT", queued.get("method").getAsString());
        assertTrue(queued.get("batch").getAsBoolean());
        assertEquals("VOIDED", standIns.server.order(orderId).get("status").getAsString());
        // Settings is on top after the back, so openPastOrders skips the menu action.
        openPastOrders(host);
        assertTrue(rows().toString(), rows().get(0).endsWith(" VOID_SENT"));
    }

    /** A queued sale the server rejects (its product was taken off the menu meanwhile) can only be deleted, with the manager code. */
    @Test
    public void anOrderTheServerRejectedShowsTheErrorAndIsDeletedWithTheManagerCode() throws Exception {
        toSellingScreen();
        // With the order handler down, the sale stays queued. Product 1002 is removed from menu 1
        // before the handler returns, so the queued upload is rejected with 400.
        standIns.server.stop(StandInServer.Server.ORDER_HANDLER);
        cashSale(host, null, "House Wine");
        standIns.server.removeProduct(1, 1002);
        standIns.server.start(StandInServer.Server.ORDER_HANDLER);
        host.menu("action_settings"); // Settings comes to the front and starts the upload services
        // Waits on the server's request log rather than on the screen, since the rejection happens
        // in the background.
        assertTrue(host.screen(), host.await(15_000, () -> standIns.server.requests().contains("ORDER_HANDLER POST /api/v2/orders -> 400")));

        openPastOrders(host);
        host.click("past_orders_list#0");
        assertEquals("VALIDATION FAILED", host.text("upload_error_message"));
        // Void is disabled for an order the server rejected, leaving Delete as the only action.
        assertFalse(host.find("btn_void").isEnabled());
        // Tapping the short error shows the server's full message.
        host.click("upload_error_message");
        assertTrue(host.screen(), host.shows("Product 1002 is not on menu 1"));
        host.click("btn_ok");

        host.click("btn_delete");
        host.type("admin_code_entry", "56789");
        host.click("btn_ok");
        // The second OK confirms the delete after the code prompt. Afterwards the list is empty
        // and the server never held the order.
        host.click("btn_ok"); // confirms the delete
        assertEquals(List.of(), rows());
        assertTrue(host.screen(), host.shows("0 order(s) shown"));
        assertTrue(standIns.server.orders().isEmpty());
    }

    /** A queued log as the server keeps it: its type and time. */
    private static String logKey(JsonObject log) {
        // The queued JSON and the server's copy are matched on type plus tablet timestamp. Two
        // logs of one type at the same timestamp cannot be told apart.
        return log.get("eventType").getAsString() + " " + log.get("eventTabletTimestamp").getAsString();
    }

    /**
     * Logs queued while the POS server is down reach it once it is back, although it takes at most two per request
     * (a refused batch is halved); a log refused on its own is dropped so the rest of the queue drains.
     */
    @Test
    public void queuedLogsReachTheServerInHalvedBatchesAndALogRefusedAloneIsDropped() throws Exception {
        toSellingScreen();
        // The POS server is stopped so the sale's logs stay in the local queue.
        standIns.server.stop(StandInServer.Server.POS);
        cashSale(host, null, "House Wine");
        // The DAO reads the app's own queue, using the top activity as its context.
        BatchedLogDao queue = new BatchedLogDao(host.top());
        // More than two queued logs are awaited, so the batch limit of two set below has something
        // to refuse.
        assertTrue(host.await(10_000, () -> queue.getBatchedLogsCount() > 2));
        List<String> queued = new ArrayList<>();
        // findN(100) reads up to 100 queued logs, and each stored JSON string is parsed to build
        // its key.
        for (BatchedLog log : queue.findN(100)) queued.add(logKey(JsonParser.parseString(log.getJson()).getAsJsonObject()));
        assertTrue(queued.toString(), queued.stream().anyMatch(k -> k.startsWith("ORDER_PROCESSING ")));

        // The limit is set before the POS server starts, so the very first upload already meets
        // it.
        standIns.server.setLogBatchLimit(2);
        standIns.server.start(StandInServer.Server.POS);
        host.menu("action_settings");
        host.back(); // the menu comes to the front again and starts the upload services
        // The queue empties only after every batch is accepted or dropped. The 30-second wait
        // allows for repeated halving.
        assertTrue(host.screen(), host.await(30_000, () -> queue.getBatchedLogsCount() == 0));
        List<String> received = new ArrayList<>();
        for (JsonObject log : standIns.server.logs()) received.add(logKey(log));
        // containsAll ignores order and duplicates, so logs that were sent again do not fail the
        // check.
        assertTrue(received + " lacks some of " + queued, received.containsAll(queued));

        // With limit 0 the server refuses every batch, even a single log, so the new sale's log
        // can leave the queue only by being dropped.
        standIns.server.setLogBatchLimit(0);
        int stored = standIns.server.logs().size();
        // Posts are counted before the sale, so the wait can tell a new attempt from earlier ones.
        int posts = (int) standIns.server.requests().stream().filter(r -> r.startsWith("POS POST /api/v2/logs")).count();
        cashSale(host, null, "Soda"); // queues its order log and starts the upload
        assertTrue(host.screen(), host.await(30_000, () -> queue.getBatchedLogsCount() == 0
                && standIns.server.requests().stream().filter(r -> r.startsWith("POS POST /api/v2/logs")).count() > posts));
        // The log was posted and dropped, so the server's store did not grow.
        assertEquals(stored, standIns.server.logs().size());
    }
}
