package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbevia.bestring.activities.CashlessTagLookupActivity;
import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.SettingsActivity;
import com.garbevia.bestring.activities.cashless.CashlessSearchActivity;
import com.garbevia.bestring.activities.cashless.CashlessTagInformationActivity;
import com.garbevia.bestring.activities.cashless.CashlessTagLogsActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wristband list sync, the wristband lookup and the cashless operator mode. */
@RunWith(RobolectricTestRunner.class)
public class CashlessTest {

    /**
     * Left null until a test or toWristbandSearch starts it, which is why tearDown checks for null
     * before closing it.
     */
    private StandIns standIns;
    private AppHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /** From the start: the cashless operator logs in from the company login's menu and picks "Summer Music Festival". */
    private void toWristbandSearch() throws Exception {
        // Both readers are plugged in here, because the new-wristband test taps the wristband
        // reader straight from the search screen.
        standIns = StandIns.start();
        host = new AppHost().plugCardReader().plugWristbandReader().start();
        SettingsTest.toCompanyLogin(host);
        host.menu("action_open_cashless");
        host.type("username", "cashier");
        host.type("password", "cash1234");
        host.click("btn_login");
        assertTrue(host.screen(), host.awaitActivity(10_000, CashlessSearchActivity.class));
        // The row index is looked up by its label rather than hard-coded, so the pick still holds
        // if the order of the groups changes.
        host.click("location_groups#" + SetupFlowTest.rowOf(host, "location_groups", "Summer Music Festival"));
    }

    /** Confirms the dialog on top and the success alert that follows it. */
    private void confirm(String success) throws Exception {
        // The first OK accepts the confirmation dialog. The wait lets the server round trip finish
        // before the second OK dismisses the success alert.
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows(success)));
        host.click("btn_ok");
    }

    private JsonObject band(String uid) {
        return standIns.server.wristband(uid);
    }

    @Test
    public void afterTheListSyncTheLookupShowsAWristbandFromEitherReaderAndAnUnknownUidIsNotFound() throws Exception {
        standIns = StandIns.start();
        // The phone's NFC is added on top of both readers, so the same lookup can be checked from
        // two sources.
        host = new AppHost().plugCardReader().plugWristbandReader().phoneNfc().start();
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        host.menu("action_rfid_reader_status");
        // Checks that the reader reports itself connected before any wristband is tapped on it.
        assertEquals("Connected: true", host.text("status"));
        host.back();
        host.menu("action_settings");
        assertTrue(host.screen(), host.awaitActivity(5_000, SettingsActivity.class));
        // The sync runs in the background, so the test polls for up to 20 seconds until the tag
        // count reaches 4.
        assertTrue(host.screen(), host.await(20_000, () -> host.text("cashless_tag_count").equals("4")));

        host.click("cashless_lookup");
        host.type("admin_code_entry", "24680");
        host.click("btn_ok");
        assertTrue(host.screen(), host.awaitActivity(5_000, CashlessTagLookupActivity.class));
        // This UID is the same wristband that the other tests find by email, with a $50.00 balance
        // before any load.
        host.tapWristband("04A1B2C3D4E5F6");
        assertEquals("In Use", host.text("status"));
        assertEquals("pat.ron@example.com", host.text("email"));
        assertEquals("$50.00", host.text("plf_balance"));

        // A UID that is missing from the synced list gives a not-found message that repeats the
        // UID.
        host.tapWristband("04DEADBEEF0000");
        assertEquals("Wristband 04DEADBEEF0000 was not found.", host.text("message"));

        // A tap on the phone's NFC resolves a different wristband, which shows that the lookup
        // does not depend on the reader used.
        host.tapPhoneNfc("04C0FFEE000003");
        assertEquals("low.balance@example.com", host.text("email"));
        assertEquals("$5.00", host.text("plf_balance"));
    }

    /** Done-when of the cashless mode: search, load 20.00, refund part (not more than the balance), see the logs, change the status. */
    @Test
    public void cashlessModeLoadsAndRefundsPatronFundsShowsTheLogsAndChangesTheStatus() throws Exception {
        toWristbandSearch();
        host.type("search_text", "pat.ron@example.com");
        host.click("btn_search");
        assertTrue(host.screen(), host.await(5_000, () -> host.shows("1 wristband(s) match")));
        host.click("search_results#0");
        assertTrue(host.screen(), host.awaitActivity(10_000, CashlessTagInformationActivity.class));

        // Scrolls the details list to the row that holds the closed-loop balance, so its views can
        // be read and clicked.
        host.scroll("cashless_details#3");
        assertEquals("$50.00", host.text("clp_current_balance"));
        host.click("btn_load_funds");
        host.type("amount", "20.00");
        host.type("reference", "cash at booth");
        host.click("btn_ok");
        confirm("The funds were loaded.");
        // 50.00 + 20.00 = 70.00 is checked on the server first and then on the screen, so the
        // screen must refresh after the load.
        assertEquals("70.00", band("04A1B2C3D4E5F6").getAsJsonObject("patronLoadedFunds").get("balance").getAsString());
        assertEquals("$70.00", host.text("clp_current_balance"));

        host.click("btn_refund");
        host.type("refund_amount", "90.00");
        // Typing 90.00 against a balance of 70.00 leaves the field at 70.00, so the refund field
        // caps the amount at the balance.
        assertEquals("70.00", host.text("refund_amount")); // more than the balance is not taken
        host.type("refund_amount", "5.00");
        confirm("The refund was processed.");
        // 70.00 - 5.00 = 65.00 on the server after the partial refund.
        assertEquals("65.00", band("04A1B2C3D4E5F6").getAsJsonObject("patronLoadedFunds").get("balance").getAsString());

        host.scroll("cashless_details#0");
        host.click("btn_see_logs");
        assertTrue(host.screen(), host.awaitActivity(10_000, CashlessTagLogsActivity.class));
        String logs = host.screen();
        // The logs are matched inside the quoted values of the screen dump, so both the load and
        // the refund are checked together with their amounts, the reference and the operator.
        assertTrue(logs, logs.contains("\"App Loaded\"") && logs.contains("\"$20.00\"") && logs.contains("\"cash at booth\"")
                && logs.contains("\"App Refunded\"") && logs.contains("\"$5.00\"") && logs.contains("\"cashier\""));
        host.back();

        host.click("btn_edit_wristband");
        // The third status row is the one the server stores as "4".
        host.click("status#2"); // Disabled
        confirm("The wristband was saved.");
        assertEquals("4", band("04A1B2C3D4E5F6").get("status").getAsString());
        assertEquals("Disabled", host.text("ct_status"));

        host.menu("action_open_pos");
        // Leaving cashless mode goes back to the company login rather than to the selling screen.
        assertTrue(host.screen(), host.awaitActivity(5_000, CompanyLoginActivity.class));
    }

    /** A new wristband tapped on the reader: a patron, an open-loop card (then deactivated), sponsor funds and item tokens. */
    @Test
    public void aNewWristbandGetsAPatronAnOpenLoopCardAndSponsorLoads() throws Exception {
        toWristbandSearch();
        // A UID that no test has created before opens the information screen for a new wristband.
        host.tapWristband("04AB0000000007");
        assertTrue(host.screen(), host.awaitActivity(10_000, CashlessTagInformationActivity.class));
        assertEquals("04AB0000000007", host.text("uid"));

        host.click("btn_edit_patron");
        host.type("first_name", "Nia");
        host.type("last_name", "New");
        host.type("email", "nia.new@example.com");
        confirm("The patron was saved.");
        assertEquals("Nia", band("04AB0000000007").getAsJsonObject("patron").get("firstName").getAsString());

        host.scroll("cashless_details#2");
        host.click("btn_register_ol");
        host.type("pin", "2580");
        host.type("confirm_pin", "2508");
        // With the two PINs different, OK stays disabled. Retyping the confirmation PIN to match
        // enables it.
        assertTrue(host.screen(), !host.find("btn_ok").isEnabled()); // the PINs differ
        host.type("confirm_pin", "2580");
        host.click("btn_ok");
        // Manual entry leads to two forms in turn: the card details first, then the billing
        // address, each closed by its own OK.
        host.click("option_manual");
        host.type("cc_number", "4242424242424242");
        host.type("cc_first_name", "Nia");
        host.type("cc_last_name", "New");
        host.type("cc_exp_month", "12");
        host.type("cc_exp_year", "30");
        host.type("cc_cvv", "123");
        host.click("btn_ok");
        host.type("cc_address", "1 Main St");
        host.type("cc_zip_code", "62701");
        host.click("btn_ok");
        confirm("The registration was successful.");
        JsonObject band = band("04AB0000000007");
        // Only the last four digits of the number typed in are kept on the server, next to the
        // PIN.
        assertEquals("4242", band.getAsJsonObject("openLoop").get("lastFour").getAsString());
        assertEquals("2580", band.get("pin").getAsString());

        host.scroll("cashless_details#2");
        host.click("btn_deactivate_ol");
        host.click("btn_ok");
        // The deactivation is polled on the server, because no success alert is confirmed for it.
        assertTrue(host.screen(), host.await(10_000, () -> "3".equals(band("04AB0000000007").getAsJsonObject("openLoop").get("status").getAsString())));

        host.scroll("cashless_details#4");
        // SellingTest.tap taps the first view showing "Load", which is the sponsor's row at this
        // scroll position.
        SellingTest.tap(host, "Load"); // the sponsor's row
        host.type("reason", "promo");
        confirm("The funds were loaded.");
        host.scroll("cashless_details#5");
        SellingTest.tap(host, "Load"); // the item tokens' row: the sponsor's now offers "Reload"
        host.type("reason", "promo");
        confirm("The tokens were loaded.");
        band = band("04AB0000000007");
        // Neither load typed an amount. The values asserted here are what the server holds after
        // both loads.
        assertEquals("10.00", band.getAsJsonArray("sponsorLoadedFunds").get(0).getAsJsonObject().get("balance").getAsString());
        assertEquals(2, band.getAsJsonArray("itemTokens").get(0).getAsJsonObject().get("quantity").getAsInt());
    }
}
