package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.garbevia.bestring.activities.standalone.StandaloneMenuActivity;
import com.garbevia.bestring.daos.CouponPromotionDao;
import com.garbevia.bestring.enums.DiscountType;
import com.garbevia.bestring.enums.PromotionAmountType;
import com.garbevia.bestring.models.Coupon;
import com.garbevia.bestring.models.DisplayTab;
import com.garbevia.bestring.models.Product;
import com.garbevia.bestring.models.ShoppingCartItem;
import com.garbevia.bestring.models.cashlessapp.SponsorLoadedFundsPromotion;
import com.garbevia.bestring.utils.MathUtils;
import com.garbevia.bestring.utils.PromotionApplicationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /** A negative total (a refund's tax) is split to the cent: the parts add up to the total. */
    @Test
    public void aNegativeTotalSplitsToTheCent() {
        Map<String, BigDecimal> weights = new LinkedHashMap<>();
        weights.put("a", BigDecimal.ONE);
        weights.put("b", BigDecimal.ONE);
        weights.put("c", BigDecimal.ONE);
        BigDecimal sum = MathUtils.splitProportionally(new BigDecimal("-1.00"), weights).values().stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        assertEquals(0, sum.compareTo(new BigDecimal("-1.00")));
    }

    /** A sponsor promotion with card BINs, as an order's payment carries it, comes back whole from a parcel. */
    @Test
    public void aSponsorPromotionWithCardBinsSurvivesAParcel() {
        SponsorLoadedFundsPromotion promotion = new SponsorLoadedFundsPromotion();
        promotion.setName("Sponsor");
        promotion.setPromotionBins(List.of("411111"));
        promotion.setRedemptionMaxCount(3);
        Parcel parcel = Parcel.obtain();
        promotion.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SponsorLoadedFundsPromotion copy = SponsorLoadedFundsPromotion.CREATOR.createFromParcel(parcel);
        assertEquals(List.of("411111"), copy.getPromotionBins());
        assertEquals(Integer.valueOf(3), copy.getRedemptionMaxCount());
    }

    /** A sponsor's 12.5 % of 40.00 spent is 5.00: the rate is not rounded to whole percent first. */
    @Test
    public void aFractionalSponsorPercentageIsAppliedAsIs() {
        SponsorLoadedFundsPromotion promotion = new SponsorLoadedFundsPromotion();
        promotion.setAmountType(PromotionAmountType.PERCENTAGE);
        promotion.setPercentage(12.5);
        assertEquals(new BigDecimal("5.00"), PromotionApplicationUtils.calculateDiscount(promotion, new BigDecimal("40.00")));
    }

    /** A menu without tip percentages gives the kiosk a largest tip of 0, where it used to fail on opening. */
    @Test
    public void noTipPercentagesGiveTheKioskALargestTipOfZero() {
        assertEquals(0, new StandaloneMenuActivity().maxValue(new int[0]));
    }
}
