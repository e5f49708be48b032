/*
 * Drives the payment screens through AppHost against the order server held by StandIns, then
 * checks both the figures on screen and the order JSON the server received. Each screen test signs
 * in, rings up products, adds coupons, tips or fees, pays, and reads the stored order through
 * onlyOrder. dec sets amounts to two places, because BigDecimal equality counts scale and the
 * expected values are written with two places. The last test calls the ShoppingCart singleton
 * directly instead of using the screens. The cart outlives each test, so tearDown switches its
 * fixed tip off before the host and StandIns shut down.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbevia.bestring.activities.CloudTabActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.enums.TenderType;
import com.garbevia.bestring.models.AppliedCustomFee;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.qrcodescanner.GraphicOverlay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.mlkit.vision.barcode.Barcode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Coupons, tips, fixed tip, service fee, round-up donation and custom fees on the payment screen, and the fee rules of the cart. */
@RunWith(RobolectricTestRunner.class)
public class TendersTest {

    /**
     * Both fields are made fresh in setUp for every test and released in tearDown; standIns.server
     * records every order the app sends.
     */
    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        host = new AppHost().plugCardReader().start();
    }

    @After
    public void tearDown() {
        // ShoppingCart is a singleton that outlives the test, and
        // theCartChargesFeesTipsAndTheRoundUpByTheMenusRules turns fixed tips on, so this reset
        // keeps that setting from carrying into the next test.
        ShoppingCart.getInstance().setFixedTipEnabled(false);
        // The null checks cover a setUp that threw before assigning the fields; the host stops
        // before standIns closes, so the app is gone before its server is.
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /**
     * Holds a QR code up to the camera of the coupon scanner: Android makes the preview surface and
     * the camera opens; ML Kit's QR decoder is native code that does not run on the JVM, so the
     * code's text is handed to the scanner's success path as the detector hands over a find.
     */
    static void scanQrCode(AppHost host, String code) throws Exception {
        // The steps below work on the dialog on top, so this click must have opened the scanner.
        host.click("btn_scan_qr_code");
        View scanner = host.topDialog().getWindow().getDecorView();
        // Robolectric gives a SurfaceView a fake holder whose registered callbacks can be read
        // back; the first registered callback is taken as the scanner's preview.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(find(scanner, SurfaceView.class)).getFakeSurfaceHolder();
        SurfaceHolder.Callback preview = holder.getCallbacks().iterator().next();
        // Calling surfaceCreated by hand plays the part of Android creating the surface, and this
        // is what opens the camera checked two lines down.
        preview.surfaceCreated(holder);
        // The preview callback keeps its camera in a captured one-element array, read here by
        // reflection under the field name val$camera.
        Camera camera = ((Camera[]) ReflectionHelpers.getField(preview, "val$camera"))[0];
        assertTrue(shadowOf(camera).isPreviewing());

        // Proxy can only implement an interface, so the constructor's first parameter type must be
        // one; the proxy answers every String method with code, every int method with
        // FORMAT_QR_CODE and anything else with null.
        Constructor<?> make = Barcode.class.getConstructors()[0];
        Class<?> source = make.getParameterTypes()[0];
        Object found = Proxy.newProxyInstance(source.getClassLoader(), new Class<?>[]{source}, (p, method, args) ->
                method.getReturnType() == String.class ? code : method.getReturnType() == int.class ? Barcode.FORMAT_QR_CODE : null);
        // The processor comes from the same preview callback, so the barcode reaches the handler
        // that the open camera feeds, together with the GraphicOverlay found in the dialog.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(preview, "val$processor"), "onSuccess",
                ClassParameter.from(List.class, List.of((Barcode) make.newInstance(found))),
                ClassParameter.from(GraphicOverlay.class, find(scanner, GraphicOverlay.class)));
        // Lets 300 ms of queued main-thread work run so the scanner can handle the code; the
        // camera is released afterwards whether or not the code matched, as the 999 case shows.
        host.pump(300);
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * Searches depth-first with each parent before its children, so the root itself can match and
     * the first match in layout order wins; gives null when nothing matches.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Fails unless the server holds exactly one order, then unwraps that order's order member;
     * WristbandPaymentTest reads the status stored beside it.
     */
    private JsonObject onlyOrder() {
        assertEquals(1, standIns.server.orders().size());
        return standIns.server.orders().get(0).getAsJsonObject("order");
    }

    /**
     * setScale(2) without a rounding mode throws ArithmeticException when the value has nonzero
     * digits past the cent, so an unrounded amount fails the test instead of being rounded to
     * pass; 1.5 is padded to 1.50.
     */
    private static BigDecimal dec(JsonObject o, String key) {
        return o.get(key).getAsBigDecimal().setScale(2);
    }

    /**
     * Bar & Grill (coupons 801 and 802): two beers, a wine and a soda, 26.00 + 2.08 tax. The $5 coupon
     * picked in the dialog, an unknown scanned code refused, the $10 coupon scanned in its place; the
     * coupon's 10.00 is shared by price and its parts add up to it on the order the server keeps.
     */
    @Test
    public void aSeedCouponTakesItsAmountOffAndAnUnknownScannedCodeIsRefused() throws Exception {
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        for (String product : new String[]{"Draft Beer", "Draft Beer", "House Wine", "Soda"}) SellingTest.tap(host, product);
        host.click("btn_pay_here");
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
        // 26.00 plus 8 % tax (2.08) gives 28.08.
        assertEquals("$28.08", host.text("order_total"));

        host.click("btn_apply_coupon");
        host.click("coupons#0");
        host.click("btn_ok");
        // coupons#0, the first row of the coupon list, is the $5 coupon; tax is charged on the
        // discounted 21.00 (1.68), giving 22.68.
        assertEquals("$22.68", host.text("order_total"));

        scanQrCode(host, "999");
        assertTrue(host.screen(), host.shows("No coupon matches the code 999."));
        host.click("btn_ok");
        // The refused code leaves the $5 coupon and the total unchanged.
        assertEquals("$22.68", host.text("order_total"));

        scanQrCode(host, "802");
        // The $10 coupon replaces the $5 one instead of adding to it: 26.00 minus 10.00 is 16.00,
        // and 8 % tax (1.28) makes 17.28.
        assertEquals("$16.00", host.text("subtotal"));
        assertEquals("$17.28", host.text("order_total"));
        // Cash of 20.00 covers 17.28; the order reaches the server later, so the test waits up to
        // 10 s for it.
        TabsTest.payCash(host, "20.00");

        assertTrue(host.await(10_000, () -> standIns.server.orders().size() == 1));
        JsonObject order = onlyOrder();
        assertEquals(802, order.getAsJsonObject("coupon").get("id").getAsLong());
        assertEquals(new BigDecimal("17.28"), dec(order, "grandTotal"));
        // Sums amountRedeemed over every discount of every item; the per-item shares are only set
        // to two places at the end, so they must total exactly 10.00, and a leftover fraction of a
        // cent also fails the setScale(2).
        BigDecimal redeemed = BigDecimal.ZERO;
        for (JsonElement item : order.getAsJsonArray("items")) {
            for (JsonElement discount : item.getAsJsonObject().getAsJsonArray("discounts")) {
                redeemed = redeemed.add(discount.getAsJsonObject().get("amountRedeemed").getAsBigDecimal());
            }
        }
        assertEquals(new BigDecimal("10.00"), redeemed.setScale(2));
    }

    /**
     * VIP Lounge (service fee and cloud tabs): a tab of a Signature Cocktail closed with a 20 %
     * service fee (2.40, taxed 0.19) and a 2.00 gratuity: 17.55; a keyed card adds the venue fee
     * (1.50) and the card fee of 3 % of the subtotal (0.36), then the 3 % card surcharge (0.58).
     */
    @Test
    public void aTipAndAServiceFeeShowInTheTotalAndInTheOrderTheServerKeeps() throws Exception {
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 2);
        TabsTest.openTab(host, "Signature Cocktail", "Fee");
        TabsTest.toTabs(host);
        TabsTest.pick(host, "FEE");
        host.click("btn_close_tab");
        assertTrue(host.screen(), host.awaitActivity(5_000, CloudTabActivity.class));

        host.click("btn_service_fee");
        host.click("btn_second_percentage");
        host.click("btn_ok");
        assertEquals("Service Fee (20%)", host.text("label_service_fee"));
        assertEquals("$2.40", host.text("service_fee"));
        // The 20 % fee of 2.40 puts the subtotal at 12.00; the tax is 0.96 (8 % of the cocktail)
        // plus the fee's 0.19, making 1.15.
        assertEquals("$1.15", host.text("total_tax"));
        host.click("btn_gratuity");
        host.type("tip_amount", "2.00");
        host.click("btn_ok");
        assertEquals("$2.00", host.text("gratuity"));
        // 12.00 + 2.40 + 1.15 + 2.00 = 17.55.
        assertEquals("$17.55", host.text("order_total"));

        host.click("btn_manual_cc");
        host.type("card_number", "4242424242424242");
        host.type("cardholder_name", "Jane Doe");
        host.type("expiration_month", "01");
        host.type("expiration_year", "30");
        host.click("btn_ok");
        // 17.55 + 1.50 + 0.36 = 19.41: the card fees are added once the keyed card is accepted,
        // before any surcharge.
        assertEquals("$19.41", host.text("order_total"));
        host.click("btn_ok"); // the tip screen keeps the gratuity
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("#grand_total_table")));
        // The surcharge of 0.58 is 3 % of 19.41 (0.5823), so it is taken on the total that already
        // holds the tip and the card fees, giving 19.99.
        assertEquals("$19.99", host.text("grand_total"));

        JsonObject order = onlyOrder();
        assertEquals(20, order.get("serviceFeeRate").getAsInt());
        assertEquals(new BigDecimal("2.40"), dec(order, "serviceFee"));
        assertEquals(new BigDecimal("0.19"), dec(order, "serviceFeeTax"));
        assertEquals(new BigDecimal("2.00"), dec(order, "tip"));
        // customFeeTotal holds the venue fee and the card fee together (1.50 + 0.36); the
        // surcharge is kept separately.
        assertEquals(new BigDecimal("1.86"), dec(order, "customFeeTotal"));
        assertEquals(new BigDecimal("0.58"), dec(order, "surchargeTotal"));
        assertEquals(new BigDecimal("19.99"), dec(order, "grandTotal"));
        // A single card payment carries the whole grand total, fees and surcharge included.
        assertEquals(new BigDecimal("19.99"), dec(order.getAsJsonArray("payments").get(0).getAsJsonObject(), "amount"));
    }

    /**
     * Riverside Arena (a fixed 18 % tip, round-up donations on cash): carol's Popcorn, 5.00 with tax
     * included, carries a 0.90 fixed tip; the manager code takes it off, a 0.50 gratuity goes on, and
     * cash rounds the 5.50 up to 6.00 for the arena's fund.
     */
    @Test
    public void aFixedTipIsLiftedWithTheManagerCodeAndCashRoundsTheSaleUpForTheFund() throws Exception {
        SellingTest.toArenaMenu(host);
        SellingTest.tap(host, "Popcorn");
        host.click("btn_pay_here");
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
        assertEquals("Tip (18%)", host.text("gratuity_label"));
        assertEquals("$0.90", host.text("gratuity"));
        // 18 % of 5.00 is 0.90; the tax is already inside the 5.00, so the total is 5.90.
        assertEquals("$5.90", host.text("order_total"));

        host.click("gratuity_layout");
        host.type("admin_code_entry", "43210"); // the admin code is not the manager's
        host.click("btn_ok");
        // A wrong code leaves the dialog open with an error on the field and the fixed tip still
        // in place, so the same field then takes the second code.
        assertNotNull(((EditText) host.find("admin_code_entry")).getError());
        host.type("admin_code_entry", "87654");
        host.click("btn_ok");
        // The manager's code removes the fixed tip and leaves 5.00.
        assertEquals("$5.00", host.text("order_total"));
        host.click("btn_gratuity");
        host.type("tip_amount", "0.50");
        host.click("btn_ok");
        assertEquals("$5.50", host.text("order_total"));

        host.click("btn_cash");
        assertTrue(host.screen(), host.shows("Round the total up and give $0.50 to the Arena Youth Fund?"));
        host.click("btn_ok");
        assertEquals("$0.50", host.text("round_up_donation"));
        // The next whole dollar above 5.50 is 6.00, so 0.50 goes to the fund and 6.00 is due in
        // cash.
        assertEquals("$6.00", host.text("total"));
        host.type("amount_entry", "10.00");
        host.click("btn_no_receipt");
        host.click("btn_ok");
        assertTrue(host.screen(), host.await(10_000, () -> host.shows("#grand_total_table")));

        assertTrue(host.await(10_000, () -> standIns.server.orders().size() == 1));
        JsonObject order = onlyOrder();
        // The order keeps only the 0.50 gratuity, not the lifted 0.90, and records the donation
        // apart from the tip while counting it in grandTotal.
        assertEquals(new BigDecimal("0.50"), dec(order, "tip"));
        assertEquals(new BigDecimal("0.50"), dec(order, "roundUpDonationTotal"));
        assertEquals(new BigDecimal("6.00"), dec(order, "grandTotal"));
        JsonObject payment = order.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals(new BigDecimal("6.00"), dec(payment, "amount"));
        // Change is worked out from the rounded 6.00: 10.00 minus 6.00 is 4.00.
        assertEquals(new BigDecimal("4.00"), dec(payment, "changeDue"));
    }

    /**
     * The cart's rules on the VIP Lounge menu, a Champagne Glass (18.00 + 1.44 tax): custom fees by
     * tender, the service fee and its tax, a fixed tip against a larger gratuity and the manager's
     * override, and the round-up donation to the next dollar.
     */
    @Test
    public void theCartChargesFeesTipsAndTheRoundUpByTheMenusRules() throws Exception {
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 2);
        ShoppingCart cart = ShoppingCart.getInstance();
        // Product 1202 is the Champagne Glass, added straight to the cart without any screen:
        // 18.00, with 8 % tax of 1.44.
        cart.addProductItem(cart.getMenu().getProductMap().get(1202L));
        List<AppliedCustomFee> fees = new ArrayList<>();
        // signum tests for zero whatever the scale, which assertEquals on a BigDecimal would not.
        assertEquals(0, cart.getCustomFeesAmount(fees).signum()); // no tender chosen yet
        cart.setTenderType(TenderType.CASH);
        // stripTrailingZeros lets the check pass whether the fee comes back as 1.5 or 1.50.
        assertEquals(new BigDecimal("1.5"), cart.getCustomFeesAmount(fees).stripTrailingZeros());
        cart.setTenderType(TenderType.CREDIT_TAP);
        // 2.04 is 1.50 plus 0.54, which is 3 % of 18.00; the same list, passed to all three calls,
        // holds two applied fees at the end.
        assertEquals(new BigDecimal("2.04"), cart.getCustomFeesAmount(fees));
        assertEquals(2, fees.size());

        cart.setServiceFeeRate(15); // 2.70, taxed 8 %: 0.216 -> 0.22
        assertEquals(new BigDecimal("2.70"), cart.getServiceFee());
        // 19.66 = 18.00 + 1.44 + 0.22, so the order total holds the service fee's tax but not the
        // fee; adding the 2.70 fee gives the 22.36 below.
        assertEquals(new BigDecimal("19.66"), cart.getOrderTotal());
        assertEquals(new BigDecimal("22.36"), cart.getTotalWithoutTip());

        cart.setFixedTipEnabled(true);
        cart.setFixedTipPercentage(18);
        // 18 % of 22.36 is 4.0248, so the fixed tip is taken on the total without tip and rounded
        // to 4.02.
        assertEquals(new BigDecimal("4.02"), cart.getTip());
        cart.setGratuity(new BigDecimal("5.00"));
        // With fixed tips on, getTip gives the larger of the gratuity and the fixed tip: 5.00
        // beats 4.02, while the 1.00 below does not.
        assertEquals(new BigDecimal("5.00"), cart.getTip());
        cart.setGratuity(new BigDecimal("1.00"));
        assertEquals(new BigDecimal("4.02"), cart.getTip());
        cart.setFixedTipDisabledByManager(true);
        // The manager's override leaves only the gratuity.
        assertEquals(new BigDecimal("1.00"), cart.getTip());

        // 23.36 is the 22.36 total without tip plus the 1.00 tip.
        assertEquals(new BigDecimal("0.64"), cart.calculateRoundUpDonation(null, null)); // 23.36 -> 24.00
        cart.setRoundUpDonationEnabled(true);
        assertEquals(new BigDecimal("24.00"), cart.getGrandTotalWithTip());
        // Custom fees are added after the round-up (24.00 + 2.04, the tender still being
        // CREDIT_TAP), so this total is not a whole dollar.
        assertEquals(new BigDecimal("26.04"), cart.getGrandTotalWithTipAndCustomFees());
    }
}
