/*
 * Robolectric tests drive the selling screen through an AppHost against the servers of StandIns.
 * setUp starts both fresh for every test, and tearDown stops them. The static helpers tap,
 * clickCartItem and payHere find views by the text or id they show, and other test classes call
 * them too. Each test first walks the login flow with SetupFlowTest.toSellingScreen or
 * toArenaMenu, then taps, types and asserts on what is shown. Prices are checked two ways: on the
 * screen, where the pay-here total is 1.08 times the sum of the lines (17.00 shows as $18.36), and
 * directly on the ShoppingCart singleton.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garbevia.bestring.activities.CompanyLoginActivity;
import com.garbevia.bestring.activities.LocationGroupListActivity;
import com.garbevia.bestring.activities.MenuActivity;
import com.garbevia.bestring.activities.ShoppingCartActivity;
import com.garbevia.bestring.activities.UserLoginActivity;
import com.garbevia.bestring.daos.GiftWithPurchasePromotionDao;
import com.garbevia.bestring.models.ComboSelection;
import com.garbevia.bestring.models.DisplayProduct;
import com.garbevia.bestring.models.GiftWithPurchasePromotion;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.ShoppingCart;
import com.garbevia.bestring.models.ShoppingCartItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import butterknife.internal.ButterKnifeTestReset;

/** Building the cart on the selling screen, the price rules behind it, the clerk lock. */
@RunWith(RobolectricTestRunner.class)
public class SellingTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        // Every test in this class starts its host with a card reader plugged in.
        host = new AppHost().plugCardReader().start();
    }

    @After
    public void tearDown() {
        // The host is stopped before standIns is closed, and each is skipped if setUp failed
        // before it was created.
        if (host != null) host.stop();
        if (standIns != null) standIns.close();
    }

    /** Taps what shows this text (in the dialog on top, else the activity): the clickable view holding it, else its list or grid row. */
    static void tap(AppHost host, String text) throws InterruptedException {
        ButterKnifeTestReset.reset();
        Dialog dialog = host.topDialog();
        // The search starts at the decor view of the top dialog when one is open, so views of the
        // activity behind it are never matched.
        View v = findText(dialog != null ? dialog.getWindow().getDecorView() : host.top().getWindow().getDecorView(), text);
        // The failure message carries host.screen(), so a missing text also reports what was on
        // screen.
        if (v == null) throw new AssertionError("nothing shows \"" + text + "\"\n" + host.screen());
        // Climbs from the matched TextView to the first clickable ancestor. It stops early at a
        // direct child of an AdapterView, whose rows take item clicks instead of plain clicks, or
        // at the root.
        while (!(v.getParent() instanceof AdapterView) && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        // A row that is not itself clickable is clicked through its list with its position and
        // item id, which is what reaches the list's item listener. Anything else gets
        // performClick, even when the climb reached the root without finding a clickable view.
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        // Each tap ends by pumping the host for 300 ms before the next lookup.
        host.pump(300);
    }

    /**
     * Depth-first search in child order for a TextView whose whole text equals the given text. A
     * view that is not VISIBLE is skipped together with all its children, and the first match wins
     * when a text shows twice.
     */
    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row of the payment screen's item list that holds this product. */
    static void clickCartItem(AppHost host, String productName) throws InterruptedException {
        // Assumes items_list is an AdapterView whose items are ShoppingCartItem objects. The first
        // line whose display name matches is clicked by its position.
        AdapterView<?> list = (AdapterView<?>) host.find("items_list");
        for (int i = 0; i < list.getCount(); i++) {
            if (productName.equals(((ShoppingCartItem) list.getItemAtPosition(i)).getProduct().getDisplayName())) {
                host.click("items_list#" + i);
                return;
            }
        }
        throw new AssertionError("no cart line " + productName + "\n" + host.screen());
    }

    /** The pay-here button: item count and total. */
    static String payHere(AppHost host) {
        // The two pay-here texts joined by one space, for example "3 items $18.36".
        return host.text("btn_pay_here_items") + " " + host.text("btn_pay_here_total");
    }

    /** The product counter on the tile of this product. */
    private String counter(String productName) {
        // Finds the product's name in product_list and reads product_count from the view two
        // levels up. A product that is not shown causes a NullPointerException rather than an
        // assertion message.
        View tile = findText(host.find("product_list"), productName);
        return ((TextView) ((View) tile.getParent().getParent()).findViewById(R.id.product_count)).getText().toString();
    }

    @Test
    public void theClerkBuildsEditsAndClearsTheCartAndPayHereFollowsEveryChange() throws Exception {
        // Signs in as alice at location row 1, Main Stage Bar.
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        tap(host, "Draft Beer");
        tap(host, "Draft Beer");
        tap(host, "Soda");
        // Two beers at 7.00 and a soda make 17.00 of lines, which shows as $18.36 at 1.08 times,
        // so the soda is 3.00.
        assertEquals("3 items $18.36", payHere(host));

        host.click("btn_order_note");
        host.type("order_note", "Table 12");
        host.click("btn_ok");
        assertEquals("Table 12", host.text("btn_order_note"));
        host.click("btn_dining_preference");
        host.click("btn_to_go");
        assertEquals("To Go", host.text("btn_dining_preference"));

        // a custom product needs a name of three letters and a price
        host.click("category_list#1");
        tap(host, "Open Food");
        // A two-letter name keeps OK disabled even with a price, and a valid name with an empty
        // price does the same.
        host.type("dialog_custom_product_name_value", "Co");
        host.type("dialog_custom_product_price_value", "6.50");
        assertFalse(host.find("btn_ok").isEnabled());
        host.type("dialog_custom_product_name_value", "Corkage");
        host.type("dialog_custom_product_price_value", "");
        assertFalse(host.find("btn_ok").isEnabled());
        host.type("dialog_custom_product_price_value", "6.50");
        host.click("btn_ok");
        // The custom line adds 6.50, which shows as 7.02 more: 18.36 + 7.02 = 25.38.
        assertEquals("4 items $25.38", payHere(host));

        tap(host, "Burger");
        tap(host, "Add Cheese +$1.00");
        host.click("btn_ok");
        // The burger with cheese adds 13.50 of lines (14.58 on the button), so the burger alone is
        // 12.50.
        assertEquals("5 items $39.96", payHere(host));

        tap(host, "Burger Combo");
        // OK stays disabled until every combo selection has a product, so one choice is not
        // enough.
        assertFalse(host.find("btn_ok").isEnabled());
        tap(host, "Side Salad +$1.00");
        assertFalse(host.find("btn_ok").isEnabled());
        tap(host, "Draft Beer +$3.00");
        host.click("btn_ok");
        // The combo with salad +1.00 and beer +3.00 adds 19.00 of lines, shown as 20.52 more.
        assertEquals("6 items $60.48", payHere(host));

        host.click("category_list#2");
        tap(host, "Festival T-Shirt");
        tap(host, "Medium");
        tap(host, "Black");
        // The label follows the chosen size and colour.
        assertEquals("T-Shirt Medium Black", host.text("label_product_name"));
        host.click("btn_increase");
        // After btn_increase there are two shirts, and Next leaves no dialog open. The button
        // shows 54.00 more, which is 50.00 of lines for the two shirts.
        host.click("btn_next");
        assertNull(host.screen(), host.topDialog());
        assertEquals("8 items $114.48", payHere(host));

        // lines are edited and removed on the payment screen
        host.click("btn_pay_here");
        // The pay-here button opens the payment screen, where a line is edited by clicking its row
        // and stepping the quantity.
        assertTrue(host.screen(), host.awaitActivity(5_000, ShoppingCartActivity.class));
        clickCartItem(host, "Draft Beer");
        host.click("btn_increase");
        host.click("btn_ok");
        clickCartItem(host, "Soda");
        host.click("btn_decrease");
        host.click("btn_ok");
        // One more beer (+7.00) and one soda less (−3.00) take the lines from 106.00 to 110.00,
        // which shows as $118.80.
        assertEquals("$118.80", host.text("order_total"));
        host.back();
        assertTrue(host.screen(), host.awaitActivity(5_000, MenuActivity.class));
        // The count stays at 8 items: three beers replace two, and the single soda is gone.
        assertEquals("8 items $118.80", payHere(host));
        host.click("category_list#0");
        // The tile counters on the menu follow the changes made on the payment screen.
        assertEquals("3", counter("Draft Beer"));
        assertEquals("0", counter("Soda"));

        // Clearing asks for confirmation first. Confirming empties the cart, resets the tile
        // counters and removes the order note.
        host.click("btn_clear");
        assertTrue(host.screen(), host.shows("Do you want to cancel this order?"));
        host.click("btn_ok");
        assertEquals("0 items $0.00", payHere(host));
        assertEquals("0", counter("Draft Beer"));
        assertEquals("Order Note", host.text("btn_order_note"));
    }

    /** A handheld (under 600dp wide) is held upright: its categories are a strip of pages, its app icon shows the login. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void aHandheldIsHeldUprightAndItsAppIconShowsTheLogin() throws Exception {
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        // The @Config qualifier gives a portrait screen 411dp wide, under the 600dp limit named
        // above.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.top().getRequestedOrientation());
        assertTrue(host.screen(), host.find("category_page_list").isShown());
        host.click("toolbar_app_icon");
        // On a handheld, the app icon opens the login showing the clerk's location.
        assertEquals("Main Stage Bar", host.text("location"));
    }

    @Test
    public void bundlesGiftsModifiersAndCombosPriceTheCartByTheMenusRules() throws Exception {
        SetupFlowTest.toSellingScreen(host, "alice", "1111", 1);
        // The ShoppingCart singleton is read directly to check line prices the screen does not
        // show.
        ShoppingCart cart = ShoppingCart.getInstance();

        // a bundle of a beer and fries: the 3.00 off is shared by price, 7 : 4
        tap(host, "Beer + Fries Bundle");
        // Tapping the bundle turns the product list into its two choices.
        assertEquals(host.screen(), 2, ((AdapterView<?>) host.find("product_list")).getCount());
        tap(host, "Draft Beer");
        tap(host, "Fries");
        // group_count shows one bundle, while the pay-here button counts its two products.
        assertEquals("1", host.text("group_count"));
        assertEquals("2 items $8.64", payHere(host));
        // With the beer at 7.00 and the fries at 4.00, 3.00 × 7/11 ≈ 1.91 comes off the beer (7.00
        // − 1.91 = 5.09). The remaining 1.09 comes off the fries (2.91), so the lines keep their
        // 8.00.
        assertEquals(new BigDecimal("5.09"), line(cart, 1001).getTotalPrice());
        assertEquals(new BigDecimal("2.91"), line(cart, 1004).getTotalPrice());

        // two burgers and a combo reach the 30.00 of the gift promotion: fries for free
        host.click("category_list#1");
        tap(host, "Burger");
        host.click("btn_ok");
        tap(host, "Burger");
        host.click("btn_ok");
        tap(host, "Burger Combo");
        tap(host, "Fries");
        tap(host, "Soda");
        host.click("btn_ok");
        // The promotion adds its item on its own and reports it in a dialog that btn_accept
        // closes.
        assertTrue(host.screen(), host.shows("Fries was added to the cart as a gift."));
        host.click("btn_accept");
        // Six items are the bundle's two, two burgers, the combo and the gift. 48.00 of lines
        // shows as $51.84, so the gift fries add nothing.
        assertEquals("6 items $51.84", payHere(host));
        // The five lines are beer, bundle fries, burgers, combo and gift fries.
        assertEquals(5, cart.getShoppingCartItems().size());

        // one burger less and the spend no longer qualifies; taking the gift back leaves the bundle's fries
        GiftWithPurchasePromotion gift = new GiftWithPurchasePromotionDao(host.top()).getPromotionsByLocationGroupIdAsMap(10).get(701L);
        assertTrue(cart.qualifiesForGiftWithPurchase(gift));
        // Only one burger is taken off, and its line stays, which is why four lines remain once
        // the gift is removed.
        cart.removeItem(cart.getMenu().getProductMap().get(1003L));
        assertFalse(cart.qualifiesForGiftWithPurchase(gift));
        cart.removeGiftWithPurchaseItem(701);
        // The bundle's fries line is still found at its bundle price, so removing gift 701 removed
        // only the gift line.
        assertEquals(new BigDecimal("2.91"), line(cart, 1004).getTotalPrice());
        assertEquals(4, cart.getShoppingCartItems().size());

        // modifiers add their price; the same choices make one line, other choices another
        cart.clear();
        DisplayProduct burger = cart.getMenu().getProductMap().get(1003L);
        List<Modifier> modifiers = burger.getProduct().getModifiers();
        // The same two modifiers are set before each of the first two adds, each time in a new
        // list. Null before the third add gives the plain burger a line of its own.
        burger.getProduct().setSelectedModifiers(new ArrayList<>(List.of(modifiers.get(0), modifiers.get(2))));
        cart.addProductItem(burger);
        burger.getProduct().setSelectedModifiers(new ArrayList<>(List.of(modifiers.get(0), modifiers.get(2))));
        cart.addProductItem(burger);
        burger.getProduct().setSelectedModifiers(null);
        cart.addProductItem(burger);
        assertEquals(2, cart.getShoppingCartItems().size());
        // 31.00 is two burgers with the same two modifiers on one line, 15.50 each.
        assertEquals(new BigDecimal("31.00"), lineWithModifiers(cart, 1003, 2).getTotalPrice());

        // a combo adds the price changes of the products chosen
        DisplayProduct combo = cart.getMenu().getProductMap().get(1008L);
        List<ComboSelection> selections = combo.getProduct().getSelections();
        selections.get(0).setSelectedProduct(cart.getMenu().getProductMap().get(1005L).getProduct());
        selections.get(1).setSelectedProduct(cart.getMenu().getProductMap().get(1001L).getProduct());
        cart.addProductItem(combo);
        // 19.00 is the combo's price plus the price changes of the two products chosen.
        assertEquals(new BigDecimal("19.00"), line(cart, 1008).getTotalPrice());
        // The items total is 31.00 + 12.50 for the plain burger + 19.00 = 62.50. The order total
        // is 1.08 times that, 67.50.
        assertEquals(new BigDecimal("62.50"), cart.getItemsTotal());
        assertEquals(new BigDecimal("67.50"), cart.getOrderTotal());
    }

    private static ShoppingCartItem line(ShoppingCart cart, long productId) {
        return cart.findShoppingCartItemByProductId(productId);
    }

    /**
     * Tells apart lines of the same product by how many modifiers they carry, and fails if none
     * matches.
     */
    private static ShoppingCartItem lineWithModifiers(ShoppingCart cart, long productId, int modifiers) {
        for (ShoppingCartItem item : cart.getShoppingCartItems()) {
            if (item.getProduct().getId() == productId && item.getModifiers().size() == modifiers) return item;
        }
        throw new AssertionError("no line of " + productId + " with " + modifiers + " modifiers");
    }

    /** From the start: carol at Riverside Arena (one location, menu 4) on the selling screen. */
    static void toArenaMenu(AppHost host) throws Exception {
        assertTrue(host.screen(), host.awaitActivity(40_000, CompanyLoginActivity.class));
        LoginTest.companyLogin(host, "demo", "demo1234");
        assertTrue(host.screen(), host.awaitActivity(10_000, LocationGroupListActivity.class));
        // Unlike toClerkLogin, this picks Riverside Arena. For carol no location or menu list is
        // expected before the menu.
        host.click("list_view#" + SetupFlowTest.rowOf(host, "list_view", "Riverside Arena"));
        assertTrue(host.screen(), host.awaitActivity(20_000, UserLoginActivity.class));
        host.type("username", "carol");
        host.type("password", "3333");
        host.click("btn_login");
        assertTrue(host.screen(), host.awaitActivity(20_000, MenuActivity.class));
        // The menu counts as loaded once no dialog is open and product_list has rows.
        assertTrue(host.screen(), host.await(20_000, () -> host.topDialog() == null
                && ((AdapterView<?>) host.find("product_list")).getCount() > 0));
    }

    @Test
    public void aClerkLockedMenuIsLeftOnlyWithTheClerkLockCode() throws Exception {
        toArenaMenu(host);
        // Back on a clerk-locked menu opens a lock code prompt instead of leaving. The code 1111
        // is refused with an error, and the screen stays.
        host.back();
        host.type("clerk_lock_code_entry", "1111");
        host.click("btn_ok");
        assertEquals("Invalid password.", host.text("error_message"));
        host.type("clerk_lock_code_entry", "2580");
        host.click("btn_ok");
        // With 2580 the menu is left. The test only checks that MenuActivity is no longer on top.
        assertTrue(host.screen(), host.await(5_000, () -> !(host.top() instanceof MenuActivity)));
    }
}
