package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garbevia.bestring.daos.CouponPromotionDao;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.models.Coupon;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCartItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** Regression tests for plain slips mended in the first commit's data and cart code. */
@RunWith(RobolectricTestRunner.class)
public class FaultsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A stored coupon comes back with the amount it was saved with, which is what the order then sends. */
    @Test
    public void aStoredCouponKeepsItsExactAmount() {
        Coupon coupon = new Coupon();
        coupon.setId(41);
        coupon.setName("Welcome");
        coupon.setAmount(new BigDecimal("1.99"));
        coupon.setLocationGroupId(7);
        new CouponPromotionDao(context).save(coupon);

        BigDecimal amount = new CouponPromotionDao(context).getCouponsByLocationGroupIdAsMap(7).get(41L).getAmount();
        assertEquals("1.99", amount.toPlainString());
    }

    /** Percentage discounts are numbered from 1 in the order they are added; a tab copy keeps its lock. */
    @Test
    public void cartAndTabModelsKeepWhatTheyCarry() {
        Product product = new Product();
        product.setId(3);
        product.setDisplayName("Lemonade");
        product.setDisplayPrice(new BigDecimal("10.00"));
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(1);
        item.addDiscount(DiscountType.CASH_DISCOUNTED, new BigDecimal("10"));
        item.addDiscount(DiscountType.EMPLOYEE_DISCOUNTED, new BigDecimal("5"));
        assertEquals(1, item.getDiscounts().get(0).getSequence());
        assertEquals(2, item.getDiscounts().get(1).getSequence());

        DisplayTab tab = new DisplayTab();
        tab.setTabName("Table 4");
        tab.setLocked(true);
        assertTrue(tab.copy().isLocked());
    }
}
