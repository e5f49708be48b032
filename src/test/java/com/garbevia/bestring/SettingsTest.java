/*
 * Robolectric tests of the settings screen and the menu items around the login: admin-coded
 * advanced settings, help requests, the asset id change with an hourly token, app updates and info
 * dialogs. setUp starts only the StandIns servers. Each test creates its own AppHost, so one test
 * can stop the POS server before the app starts, and tearDown stops whichever host was created.
 * Checks read the screen through AppHost and read what reached the servers through
 * standIns.server: requests, help requests, logs and webhook messages.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.garbevia.bestring.activities.CashlessTagLookupActivity;
import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.HelpActivity;
import com.garbevia.bestring.activities.PastOrdersActivity;
import com.garbevia.bestring.activities.PrinterSetupActivity;
import com.garbevia.bestring.activities.SettingsActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Settings, help, get help, asset id change, app update, info dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // No host is started here, because the asset id test stops the POS server before the app
        // comes up.
        standIns = StandIns.start();
    }

    @After
    public void tearDown() {
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /** The first screen after the start: the company login of the registered tablet. */
    static void toCompanyLogin(AppHost host) throws Exception {
        // The company login counts as ready once no dialog is open and the username field is
        // shown.
        assertTrue(host.screen(), host.awaitActivity(40_000, CompanyLoginActivity.class));
        assertTrue(host.screen(), host.await(10_000, () -> host.topDialog() == null && host.shows("#username")));
    }

    /** The technician's token of this hour: the last 6 hex digits of HMAC-SHA1(hours since the epoch). */
    private static String hourToken() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_HMAC_SECRET".getBytes(), "HmacSHA1"));
        // The message is the number of whole hours since the epoch; for example, 7,200,000 ms
        // gives "2".
        byte[] hmac = mac.doFinal(String.valueOf(Calendar.getInstance().getTimeInMillis() / 3600000).getBytes());
        // %040x pads the 20-byte HMAC to 40 hex digits and keeps leading zeros, so the substring
        // always has six digits.
        String hex = String.format("%040x", new BigInteger(1, hmac));
        return hex.substring(hex.length() - 6);
    }

    @Test
    public void settingsShowTheMenuTendersAndTheOrderSendingTypeChangesOnlyWithTheAdminCode() throws Exception {
        host = new AppHost().plugCardReader().start();
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        host.menu("action_settings");
        assertTrue(host.screen(), host.awaitActivity(5_000, SettingsActivity.class));
        assertEquals("Main Stage Bar", host.text("toolbar_subtitle"));
        // Coupons are listed one per line.
        assertEquals("$5 Off\n$10 Off VIP", host.text("coupons"));
        assertEquals("Acme Drinks Co.", host.text("sponsors"));
        assertEquals("Free Drink Token", host.text("item_tokens"));
        assertEquals("AUTO", host.text("order_sending_type"));
        // The order sending type row stays hidden until the admin code is given.
        assertEquals(View.GONE, host.find("order_sending_type_row").getVisibility());

        host.click("advanced_settings");
        host.type("admin_code_entry", "99999");
        host.click("btn_ok");
        // A wrong code sets an error on the code field and keeps the dialog open. Cancelling
        // leaves the row hidden.
        assertEquals("Invalid code. Please try again.", String.valueOf(((EditText) host.find("admin_code_entry")).getError()));
        host.click("btn_cancel");
        assertEquals(View.GONE, host.find("order_sending_type_row").getVisibility());

        host.click("advanced_settings");
        host.type("admin_code_entry", "12345");
        host.click("btn_ok");
        // Code 12345 reveals both the order sending type row and the EMV setup row.
        assertEquals(View.VISIBLE, host.find("order_sending_type_row").getVisibility());
        assertEquals(View.VISIBLE, host.find("emv_setup_row").getVisibility());
        // Spinner row 3 reads back as BATCH after leaving and reopening settings, so the choice
        // was kept.
        host.click("order_sending_type_spinner#3");

        host.back();
        host.menu("action_settings");
        assertTrue(host.screen(), host.awaitActivity(5_000, SettingsActivity.class));
        assertEquals("BATCH", host.text("order_sending_type"));

        // the ways on: printer setup, wristband lookup (cashless admin code), past orders (manager code)
        host.click("printer_settings");
        assertTrue(host.screen(), host.awaitActivity(5_000, PrinterSetupActivity.class));
        host.back();
        host.click("cashless_lookup");
        host.type("admin_code_entry", "24680");
        host.click("btn_ok");
        assertTrue(host.screen(), host.awaitActivity(5_000, CashlessTagLookupActivity.class));
        host.back();
        host.click("past_orders");
        host.type("admin_code_entry", "56789");
        host.click("btn_ok");
        assertTrue(host.screen(), host.awaitActivity(5_000, PastOrdersActivity.class));
    }

    @Test
    public void helpRequestReachesTheWebhookAndTheApi() throws Exception {
        host = new AppHost().plugCardReader().start();
        toCompanyLogin(host);
        host.menu("action_help");
        assertTrue(host.screen(), host.awaitActivity(5_000, HelpActivity.class));
        host.type("et_message", "Receipt printer is out of paper");
        host.click("btn_submit");
        assertTrue(host.screen(), host.awaitActivity(10_000, CompanyLoginActivity.class));
        // Exactly one help request reached the API, carrying the message and the device id.
        assertEquals(1, standIns.server.helpRequests().size());
        JsonObject request = standIns.server.helpRequests().get(0);
        assertEquals("Receipt printer is out of paper", request.get("content").getAsString());
        assertEquals("5e1b4a603f2a9c7d", request.get("deviceId").getAsString());
        // The webhook gets the same text at the end of a message under the *End User Help*
        // heading.
        assertTrue(standIns.server.webhookMessages().toString(), standIns.server.webhookMessages().stream()
                .anyMatch(m -> m.startsWith("*End User Help*") && m.endsWith("Receipt printer is out of paper")));
    }

    @Test
    public void getHelpFromTheReaderStatusIsQueuedAndSentAfterTheUpload() throws Exception {
        host = new AppHost().plugCardReader().start();
        toCompanyLogin(host);
        host.menu("action_walker_status");
        host.click("btn_get_help");
        // Get help from the reader status opens a form with a send button and a support document.
        assertTrue(host.screen(), host.await(5_000, () -> host.shows("#btn_help_send")));

        host.click("btn_help_support_doc");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("Summer Music Festival – tablet help")));
        host.click("btn_support_doc_close");

        host.type("et_help_note", "Card reader keeps disconnecting");
        host.click("btn_help_send");
        // Sending does not wait for the network: a toast says the request is queued.
        assertTrue(ShadowToast.showedToast("Help request queued."));
        // Within 30 s the queued request reaches both the webhook, under *Network Help Request*,
        // and the API log as USER_HELP_REQUEST.
        assertTrue(host.await(30_000, () -> standIns.server.webhookMessages().stream()
                .anyMatch(m -> m.startsWith("*Network Help Request*") && m.contains("Card reader keeps disconnecting"))));
        assertTrue(standIns.server.logs().stream().anyMatch(l -> "USER_HELP_REQUEST".equals(l.get("eventType").getAsString())
                && l.get("eventTabletMessage").getAsString().contains("Card reader keeps disconnecting")));
    }

    @Test
    public void assetIdChangesWithTheHourTokenAndAWrongTokenShowsTheDeviceClock() throws Exception {
        host = new AppHost().plugCardReader().start();
        toCompanyLogin(host);
        host.menu("action_asset_id");
        host.click("btn_ok");
        // Any six digits other than this hour's token are wrong. 111111 is used only in an hour
        // whose token is 000000.
        host.type("token", "000000".equals(hourToken()) ? "111111" : "000000");
        host.click("btn_ok");
        assertTrue(host.screen(), host.shows("Invalid Token"));
        SimpleDateFormat clock = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        String shown = host.text("date_time");
        long now = Calendar.getInstance().getTimeInMillis();
        // The refusal shows the device clock to the minute. The minute before is also accepted in
        // case the clock turned between the dialog and this check.
        assertTrue(shown, shown.equals(clock.format(now)) || shown.equals(clock.format(now - 60_000)));
        host.click("btn_ok");

        host.type("token", hourToken());
        host.click("btn_ok");
        host.click("btn_ok");                 // where the asset id is printed
        host.click("btn_astro20");
        host.click("btn_ok");
        host.type("asset_id", "7");
        // The typed number is padded to six digits.
        assertEquals("000007", host.text("asset_id"));
        host.click("btn_ok");
        // The model picked earlier puts its prefix in front of the padded number.
        assertEquals("Astro20000007", host.text("asset_id"));
        host.click("btn_ok");
        // The new asset id shows on the menu item, and the app looked up the tablet by that id on
        // the POS server.
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("menu #action_asset_id \"Astro20000007\"")));
        assertTrue(standIns.server.requests().toString(), standIns.server.requests().stream()
                .anyMatch(r -> r.startsWith("POS GET /api/v1/tablets?macAddress=&assetId=Astro20000007&") && r.endsWith("-> 200")));
    }

    @Test
    public void withoutAnAssetIdTheFirstScreenTakesOneWithoutAToken() throws Exception {
        // With the POS server stopped, the app comes up offering asset id entry. The server is
        // started again before the entry is sent.
        standIns.server.stop(StandInServer.Server.POS);
        host = new AppHost().plugCardReader().start();
        assertTrue(host.screen(), host.await(20_000, () -> host.shows("#btn_input_asset_id")));
        standIns.server.start(StandInServer.Server.POS);
        host.click("btn_input_asset_id");
        host.click("btn_ok");                 // where the asset id is printed: no token asked
        host.click("btn_s6lite23");
        host.click("btn_ok");
        host.type("asset_id", "8");
        host.click("btn_ok");
        assertEquals("S6Lite23000008", host.text("asset_id"));
        host.click("btn_ok");
        // With the asset id set, the app goes on to the company login.
        toCompanyLogin(host);
        assertTrue(host.screen(), host.shows("menu #action_asset_id \"S6Lite23000008\""));
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndAMinimumVersionForcesTheUpdate() throws Exception {
        host = new AppHost().plugCardReader().start();
        toCompanyLogin(host);
        // There is no update item while the server's version is not newer.
        assertFalse(host.screen(), host.shows("menu #action_update_app"));
        host.menu("action_refresh");          // no company yet: checks the app status
        assertTrue(host.await(10_000, () -> ShadowToast.showedToast("The app is up to date.")));

        standIns.server.setApkVersion(543, "bestring-6.1.61-543.apk");
        // The app notices the newer version without any action within 30 s and adds the update
        // item.
        assertTrue(host.screen(), host.await(30_000, () -> host.shows("menu #action_update_app")));

        standIns.server.setMinApkVersion(543);
        // Setting the minimum version to the new one turns the offer into an Update Required
        // dialog.
        assertTrue(host.screen(), host.await(30_000, () -> host.topDialog() != null && host.shows("Update Required")));
    }

    /** The update item downloads the newer APK from the cloud storage and asks Android to install it; a missing one is an error. */
    @Test
    public void theUpdateDownloadsTheApkAndAsksAndroidToInstallIt() throws Exception {
        host = new AppHost().plugCardReader().start();
        toCompanyLogin(host);
        standIns.server.setApkVersion(543, "bestring-6.1.61-543.apk");
        assertTrue(host.screen(), host.await(30_000, () -> host.shows("menu #action_update_app")));
        host.menu("action_update_app");
        // The install is requested through a content URI from the app's file provider that names
        // the downloaded APK.
        assertTrue(host.screen(), host.await(30_000, () -> host.shows("== asked Android: android.intent.action.VIEW content://"
                + "com.garbevia.bestring.development.fileprovider/downloads/bestring-6.1.61-543.apk application/vnd.android.package-archive")));
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bestring-6.1.61-543.apk");
        // The downloaded file holds exactly the bytes of update.apk from the server stubs.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/standin/update.apk")), Files.readAllBytes(apk.toPath()));

        standIns.server.setApkVersion(544, "bestring-6.1.62-544.apk");   // not in the storage
        host.menu("action_update_app");
        assertTrue(host.screen(), host.await(30_000, () -> host.shows("Unable to download the application.")));
    }

    @Test
    public void infoDialogsShowTheDeviceIdAndTheQueuedCounts() throws Exception {
        host = new AppHost().plugCardReader().start();
        toCompanyLogin(host);
        host.click("toolbar_app_icon");
        // The app icon's dialog shows the same device id that help requests carry.
        assertEquals("5e1b4a603f2a9c7d", host.text("device_id"));
        host.click("btn_dismiss");
        host.click("action_batched_orders");
        // A fresh start has no batched orders or voids.
        assertEquals("0", host.text("batched_orders_count"));
        assertEquals("0", host.text("batched_voids_count"));
    }
}
