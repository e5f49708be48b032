/*
 * Tests the card-checking rules in CreditCardUtils directly, without starting the app's screens:
 * the number and its type, the expiry in its two-field and YYMM forms, the service code, the order
 * of checks on swiped reader data, and the surcharge arithmetic on an OrderPayment. Each assertion
 * sets one input and reads one result, so a failure points to a single rule.
 */
package com.garbevia.bestring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.utils.CreditCardUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The card rules the card payments rest on (CreditCardUtils): number, expiry, service code, reader data, surcharge. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardRulesTest {

    /**
     * A short alias for the result that every check returns when the input passes.
     */
    private static final CreditCardValidationResult VALID = CreditCardValidationResult.VALID;

    @Test
    public void aKeyedNumberMustPassLuhnAndHaveAKnownTypeOfItsLength() {
        assertTrue(CreditCardUtils.isNumberValid("4242424242424242"));
        // Fifteen digits pass here, so the allowed length depends on the card type rather than
        // being fixed.
        assertTrue(CreditCardUtils.isNumberValid("378282246310005"));
        assertTrue(CreditCardUtils.isNumberValid("2221000000000009"));
        assertTrue(CreditCardUtils.isNumberValid("4111111111111111")); // a test card, accepted in this debug build
        assertFalse(CreditCardUtils.isNumberValid("4242424242424241")); // Luhn
        assertFalse(CreditCardUtils.isNumberValid("424242424242424")); // 15 digits are no Visa
        assertFalse(CreditCardUtils.isNumberValid("3530111333300000")); // JCB: no known type
        // Spaces are not stripped, so a grouped number is rejected even though its digits are
        // valid.
        assertFalse(CreditCardUtils.isNumberValid("4242 4242 4242 4242"));
        assertEquals(CreditCardType.DISCOVER, CreditCardUtils.getCreditCardType("6221260000000000"));
        assertEquals(CreditCardType.MASTER_CARD, CreditCardUtils.getCreditCardType("5105105105105100"));
        // Five digits are too few to be given any type, even with a prefix that would otherwise
        // match one.
        assertEquals(CreditCardType.UNKNOWN, CreditCardUtils.getCreditCardType("41111"));
    }

    @Test
    public void anExpiryDateIsGoodUntilTheLastDayOfItsMonth() {
        Calendar now = Calendar.getInstance();
        String year = String.format("%02d", now.get(Calendar.YEAR) % 100);
        String month = String.format("%02d", now.get(Calendar.MONTH) + 1);
        // The current month passes on every day except its last one, when the expected result
        // becomes EXPIRED.
        boolean lastDay = now.get(Calendar.DAY_OF_MONTH) == now.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(lastDay ? CreditCardValidationResult.EXPIRED : VALID, CreditCardUtils.isExpirationDateValid(month, year));
        assertEquals(CreditCardValidationResult.EXPIRED, CreditCardUtils.isExpirationDateValid("12", "20"));
        // The year is given with four digits here, while the other calls use two, so both forms
        // are accepted.
        assertEquals(VALID, CreditCardUtils.isExpirationDateValid("01", String.valueOf(now.get(Calendar.YEAR) + 1)));
        // A month outside 01 to 12 counts as malformed, not expired.
        assertEquals(CreditCardValidationResult.MALFORMED_EXPIRATION_DATE, CreditCardUtils.isExpirationDateValid("13", "30"));
        assertEquals(CreditCardValidationResult.MALFORMED_EXPIRATION_DATE, CreditCardUtils.isExpirationDateValid("1a", "30"));
        // the reader's form is YYMM
        assertEquals(VALID, CreditCardUtils.isExpirationDateValid("3012"));
        // "2012" reads as year 20, month 12, which has passed.
        assertEquals(CreditCardValidationResult.EXPIRED, CreditCardUtils.isExpirationDateValid("2012"));
        // Only three characters cannot be split into a two-digit year and a two-digit month.
        assertEquals(CreditCardValidationResult.MALFORMED_EXPIRATION_DATE, CreditCardUtils.isExpirationDateValid("301"));
    }

    @Test
    public void theServiceCodeDecidesWhatASwipedCardMayDo() {
        // Each of the following codes changes a single digit of "201", so each assertion shows the
        // effect of one position.
        assertEquals(VALID, CreditCardUtils.validateServiceCode("201"));
        assertEquals(VALID, CreditCardUtils.validateServiceCode("101"));
        assertEquals(CreditCardValidationResult.TEST_CARD, CreditCardUtils.validateServiceCode("901"));
        assertEquals(CreditCardValidationResult.INVALID_CARD, CreditCardUtils.validateServiceCode("301"));
        assertEquals(CreditCardValidationResult.INVALID_CARD, CreditCardUtils.validateServiceCode("211"));
        assertEquals(CreditCardValidationResult.ONLINE_ONLY_CARD, CreditCardUtils.validateServiceCode("221"));
        assertEquals(CreditCardValidationResult.PIN_REQUIRED, CreditCardUtils.validateServiceCode("200"));
        assertEquals(CreditCardValidationResult.CASH_ONLY_CARD, CreditCardUtils.validateServiceCode("204"));
        assertEquals(CreditCardValidationResult.ATM_CARD, CreditCardUtils.validateServiceCode("203"));
        assertEquals(CreditCardValidationResult.INVALID_CARD, CreditCardUtils.validateServiceCode("208"));
        // Fewer than three digits is malformed before any digit is looked at.
        assertEquals(CreditCardValidationResult.MALFORMED_SERVICE_CODE, CreditCardUtils.validateServiceCode("20"));
    }

    /** Swiped data is checked for the card type, then the expiry, then the service code. */
    @Test
    public void swipedDataIsCheckedForTypeThenExpiryThenServiceCode() {
        assertEquals(VALID, CreditCardUtils.validateWalkerC2XData(swipe("411111XXXXXX1111", "3012", "201")));
        assertEquals(CreditCardValidationResult.UNKNOWN_TYPE, CreditCardUtils.validateWalkerC2XData(swipe("353011XXXXXX0000", "3012", "201")));
        // A test-card service code with a past expiry gives EXPIRED, which shows that the expiry
        // is checked before the service code.
        assertEquals(CreditCardValidationResult.EXPIRED, CreditCardUtils.validateWalkerC2XData(swipe("411111XXXXXX1111", "2012", "901")));
        assertEquals(CreditCardValidationResult.TEST_CARD, CreditCardUtils.validateWalkerC2XData(swipe("411111XXXXXX1111", "3012", "901")));
    }

    /** 10.00 at 2.75 % is 0.275, rounded half up to 0.28; the surcharge is added to the amount. */
    @Test
    public void aCardSurchargeIsRoundedToCentsAndAdded() {
        OrderPayment payment = new OrderPayment();
        // The base for the surcharge is the amount before the tip plus the tip, 8.00 + 2.00 =
        // 10.00.
        payment.setAmountBeforeTip(new BigDecimal("8.00"));
        payment.setTip(new BigDecimal("2.00"));
        payment.setSurchargePercentage(2.75);
        CreditCardUtils.calculateSurcharge(payment);
        assertEquals(new BigDecimal("0.28"), payment.getSurchargeAmount());
        // The payment's amount becomes 10.00 + 0.28 = 10.28.
        assertEquals(new BigDecimal("10.28"), payment.getAmount());
    }

    private static EmvSwipeData swipe(String maskedPan, String expiry, String serviceCode) {
        // Builds the reader's data from its key names. The masked PAN keeps only the first six and
        // last four digits, which is enough to find the type.
        return new EmvSwipeData(Map.of("maskedPAN", maskedPan, "expiryDate", expiry, "serviceCode", serviceCode));
    }
}
