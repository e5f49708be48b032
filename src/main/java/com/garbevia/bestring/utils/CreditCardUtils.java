/*
 * Validates payment card data, masks card numbers, looks up stored cards from partial card data,
 * and computes card surcharges and totals. The number check chains a prefix-based type lookup, a
 * Luhn check, a length check per type and a test-card list. The swipe-data check runs type, then
 * expiry, then service code, and returns the first result that is not VALID. calculateSurcharge
 * stores a surcharge on one payment. The adjustSurchargeTotal methods then sum those stored
 * amounts across all payments and rebuild the grand total, so each payment's surcharge should be
 * set before they run.
 */
package com.garbevia.bestring.utils;

import android.content.Context;
import android.util.Log;

import com.garbevia.bestring.BuildConfig;
import com.garbevia.bestring.daos.CreditCardDao;
import com.garbevia.bestring.enums.CreditCardType;
import com.garbevia.bestring.enums.CreditCardValidationResult;
import com.garbevia.bestring.models.CreditCard;
import com.garbevia.bestring.models.CreditCardInfo;
import com.garbevia.bestring.models.EmvSwipeData;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.cloudtabs.CloudTabToPay;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CreditCardUtils {

    private static final String TAG = CreditCardUtils.class.getName();

    /**
     * Known test numbers, matched by exact string. isNumberValid accepts them only when
     * BuildConfig.DEBUG is true.
     */
    private static final String[] TEST_CREDIT_CARDS_LIST = {"378282246310005", "371449635398431",
    "378734493671000", "6011111111111117", "6011000990139424", "5555555555554444", "5105105105105100",
    "4111111111111111", "4012888888881881", "4242424242424242"};

    /**
     * Checks that the number is numeric, passes the Luhn test, has a known type with a matching
     * length and, outside debug builds, is not a test card.
     */
    public static boolean isNumberValid(String number) {

        // Check that the number is numeric
        if (!number.matches("[0-9]+")) {
            // An empty string fails the "+" pattern and returns false here, but a null number
            // throws NullPointerException from matches.
            return false;
        }

        // The && chain short-circuits left to right. For example, "4111111111111111" passes Luhn,
        // is VISA with valid length 16, and is still rejected in release builds because it is in
        // the test list.
        CreditCardType type = getCreditCardType(number);
        return (checkLuhn(number)
                && (type != CreditCardType.UNKNOWN)
                && isLengthValid(number.length(), type)
                && (BuildConfig.DEBUG || !isTestCreditCard(number)));
    }

    /**
     * @param cardNumber the credit card number
     * @return the <code>CreditCardType</code> of the credit card, or
     * CreditCardType.UNKNOWN if it cannot be determined
     */
    public static CreditCardType getCreditCardType(final String cardNumber) {
        CreditCardType type = CreditCardType.UNKNOWN;

        // All prefixes up to six digits are parsed below, so anything shorter than six characters
        // stays UNKNOWN.
        if (cardNumber == null || cardNumber.length() < 6) {
            return type;
        }
        // If any of the first six characters is not a digit, Integer.valueOf throws before the
        // switch runs, and the catch leaves type as UNKNOWN. Characters after the sixth are never
        // read.
        try {
            final int firstDigit = Integer.valueOf(cardNumber.substring(0, 1));
            final int firstTwoDigits = Integer.valueOf(cardNumber.substring(0, 2));
            final int firstThreeDigits = Integer.valueOf(cardNumber.substring(0, 3));
            final int firstFourDigits = Integer.valueOf(cardNumber.substring(0, 4));
            final int firstSixDigits = Integer.valueOf(cardNumber.substring(0, 6));

            switch (firstDigit) {
                case 2: // begins with 2
                    // The six-digit prefix must fall in 222100–272099 inclusive. For example,
                    // 230000 gives MASTER_CARD, while 272100 stays UNKNOWN.
                    if (firstSixDigits >= 222100 && firstSixDigits <= 272099) {
                        type = CreditCardType.MASTER_CARD;
                    }
                    break;

                case 3: // begins with 3
                    if (firstTwoDigits == 34 || firstTwoDigits == 37) { // begins with 34 or 37
                        type = CreditCardType.AMERICAN_EXPRESS;
                    }
                    break;
                case 4: // begins with 4
                    // Every number starting with 4 is VISA, with no further prefix check.
                    type = CreditCardType.VISA;
                    break;

                case 5: // begins with 5
                    if (firstTwoDigits >= 50 && firstTwoDigits <= 55) { // begins with 50-55
                        type = CreditCardType.MASTER_CARD;
                    }
                    break;

                case 6: // begins with 6
                    // Any one of the four ranges is enough. For example, a prefix of 622500
                    // matches only the last range and still yields DISCOVER.
                    if (firstTwoDigits == 65 || firstFourDigits == 6011
                            || (firstThreeDigits >= 644 && firstThreeDigits <= 649)
                            || (firstSixDigits >= 622126 && firstSixDigits <= 622925)) { // begins with 65, 6011, 644-649, or 622126-622925
                        type = CreditCardType.DISCOVER;
                    }
                    break;
                default:
                    type = CreditCardType.UNKNOWN;
            }
        } catch (Exception e){
            Log.wtf(TAG, "Unable to getCreditCardType", e);
        }
        return type;
    }

    /**
     * @param cardNumber the credit card number to be checked
     * @return true if the card number passes the Luhn test, false otherwise
     */
    static boolean checkLuhn(String cardNumber) {
        char[] charArray;
        int[] intArray;

        // Character.getNumericValue gives -1 for most non-digit characters, so the Luhn sum is
        // only meaningful for all-digit input, which isNumberValid checks first.
        charArray = cardNumber.toCharArray();

        intArray = new int[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            intArray[i] = Character.getNumericValue(charArray[i]);
        }

        return checkLuhn(intArray);
    }

    /**
     * Check if a credit card number satisfies the Luhn test (mod 10)
     *
     * @param cardNr the credit card number to be checked as integer array.
     *               Each array field represents one digit.
     * @return true if the card number matches
     */
    private static boolean checkLuhn(int[] cardNr) {
        int sum = 0;
        int length = cardNr.length;

        // Index i counts from the rightmost digit, so odd i doubles every second digit from the
        // right. For "18": i=0 adds 8, i=1 doubles 1 to 2, the sum is 10, and the result is true.
        for (int i = 0; i < length; i++) {

            // get digits in reverse order
            int digit = cardNr[length - i - 1];

            // every 2nd number multiply with 2
            if (i % 2 == 1) {
                digit *= 2;
            }
            // Subtracting 9 equals adding the two digits of a doubled value. For example, 7
            // doubles to 14, and 14 - 9 = 5 = 1 + 4.
            sum += (digit > 9) ? (digit - 9) : digit;
        }

        return (sum % 10 == 0);
    }

    public static CreditCardValidationResult isExpirationDateValid(String combinedExpirationDate) {
        // The four characters are read as year then month (YYMM): characters 0–1 are the year and
        // 2–3 are the month. Null or any other length is MALFORMED_EXPIRATION_DATE.
        if (combinedExpirationDate != null && combinedExpirationDate.length() == 4) {
            String expirationMonth = combinedExpirationDate.substring(2, 4);
            String expirationYear = combinedExpirationDate.substring(0, 2);
            return isExpirationDateValid(expirationMonth, expirationYear);
        } else {
            return CreditCardValidationResult.MALFORMED_EXPIRATION_DATE;
        }
    }

    public static CreditCardValidationResult isExpirationDateValid(String expirationMonth, String expirationYear) {
        try {
            // A null or non-numeric string makes Integer.valueOf throw NumberFormatException,
            // which the catch below maps to MALFORMED_EXPIRATION_DATE.
            int expirationMonthInt = Integer.valueOf(expirationMonth);
            int expirationYearInt = Integer.valueOf(expirationYear);
            if (expirationMonthInt >= 1 && expirationMonthInt <= 12) {
                // Convert expiration year to 4 digit
                if (expirationYearInt < 100) {
                    expirationYearInt += 2000;
                }

                // current date
                Calendar calendar = Calendar.getInstance();
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH) + 1; // Calendar starts January as 0
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                // A later year, or a later month in this year, is VALID. A card expiring in the
                // current month is VALID only before its last day, so on that last day it already
                // counts as EXPIRED.
                if ((expirationYearInt > currentYear) ||
                        (expirationYearInt == currentYear &&
                                (expirationMonthInt > currentMonth || (
                                        expirationMonthInt == currentMonth &&
                                                (currentDay < lastDayOfMonth)
                                )))
                        ) {
                    return CreditCardValidationResult.VALID;
                } else {
                    return CreditCardValidationResult.EXPIRED;
                }
            } else {
                return CreditCardValidationResult.MALFORMED_EXPIRATION_DATE;
            }
        } catch (NumberFormatException ex) {
            Log.e(TAG, "Unable to convert expiration date to int. Month: " + expirationMonth
                    + " and Year:" + expirationYear, ex);
            return CreditCardValidationResult.MALFORMED_EXPIRATION_DATE;
        }
    }

    public static CreditCardValidationResult validateServiceCode(String serviceCode) {
        // The input must be exactly three digits, otherwise MALFORMED_SERVICE_CODE is returned. A
        // null service code throws NullPointerException. The digits are checked in order, and the
        // first digit that decides a result ends the check.
        if (serviceCode.matches("[0-9]{3}")) {
            String firstDigit = serviceCode.substring(0, 1);
            String secondDigit = serviceCode.substring(1, 2);
            String thirdDigit = serviceCode.substring(2, 3);

            // First digits 1, 2, 5, 6 and 7 go on to the second-digit check.
            switch (firstDigit) {
                case "9":
                    return CreditCardValidationResult.TEST_CARD;
                case "8":
                case "4":
                case "3":
                case "0":
                    return CreditCardValidationResult.INVALID_CARD;
                default:
                    // Only a second digit of 0 reaches the third-digit check. For example, "120"
                    // returns ONLINE_ONLY_CARD, and "906" never gets here because it is TEST_CARD.
                    switch (secondDigit) {
                        case "1":
                        case "3":
                        case "5":
                        case "6":
                        case "7":
                        case "8":
                        case "9":
                            return CreditCardValidationResult.INVALID_CARD;
                        case "4":
                        case "2":
                            return CreditCardValidationResult.ONLINE_ONLY_CARD;
                        default:
                            switch (thirdDigit) {
                                case "8":
                                case "9":
                                    return CreditCardValidationResult.INVALID_CARD;
                                case "0":
                                case "5":
                                    return CreditCardValidationResult.PIN_REQUIRED;
                                case "4":
                                    return CreditCardValidationResult.CASH_ONLY_CARD;
                                case "3":
                                    return CreditCardValidationResult.ATM_CARD;
                            }
                            // Third digits 1, 2, 6 and 7 fall through to VALID. For example, "101"
                            // goes 1 → default, 0 → default, 1 → VALID.
                            return CreditCardValidationResult.VALID;
                    }
            }
        } else {
            return CreditCardValidationResult.MALFORMED_SERVICE_CODE;
        }
    }

    /**
     * Check if the credit card data we got from the reader is valid
     * @param data to check
     * @return result
     */
    public static CreditCardValidationResult validateWalkerC2XData(EmvSwipeData data) {
        // The type comes from the first six characters of the masked PAN only. No Luhn or length
        // check is applied to swipe data.
        if (getCreditCardType(data.getMaskedPAN()) == CreditCardType.UNKNOWN) {
            return CreditCardValidationResult.UNKNOWN_TYPE;
        }

        // Check expiration date
        CreditCardValidationResult result = isExpirationDateValid(data.getExpiryDate());
        if (result != CreditCardValidationResult.VALID) {
            return result;
        }
        // Check service code
        return validateServiceCode(data.getServiceCode());
    }

    /**
     * The input needs at least four characters. For "4111111111111111", the loop adds 12 X
     * characters and then keeps the last four, giving "XXXXXXXXXXXX1111".
     */
    public static String maskCreditCardNumber(String creditCardNumber) {
        String maskedCreditCardNumber = "";
        for (int i = 0; i < creditCardNumber.length() - 4; i++) {
            maskedCreditCardNumber += "X";
        }
        maskedCreditCardNumber += creditCardNumber.substring(creditCardNumber.length() - 4, creditCardNumber.length());

        return maskedCreditCardNumber;
    }

    /**
     * Checks if the length of the given credit card number is valid going by its credit card type.
     */
    static boolean isLengthValid(int length, CreditCardType ccType) {
        // Allowed lengths are MasterCard 16, Visa 13 or 16, Amex 15 and Discover 16 or 19. UNKNOWN
        // and any other type always fail.
        switch (ccType) {
            case MASTER_CARD:
                return (length != 16) ? false : true;
            case VISA:
                return (length != 13 && length != 16) ? false : true;
            case AMERICAN_EXPRESS:
                return (length != 15) ? false : true;
            case DISCOVER:
                return (length != 16 && length != 19) ? false : true;
            default:
                return false;
        }
    }

    /**
     * See whether the credit card number is fake
     */
    static boolean isTestCreditCard(String number) {
        // Only an exact string match counts, so a number containing spaces or dashes is never
        // treated as a test card.
        return Arrays.asList(TEST_CREDIT_CARDS_LIST).contains(number);
    }

    /**
     * Lookup for that credit card by the given data
     */
    public static CreditCard findCreditCard(Context context, long groupId, EmvSwipeData data) {
        // Builds an example object from the location group, the first six and last four PAN
        // characters, and the expiry month and year, and passes it to
        // CreditCardDao.findOneByExample.
        CreditCard cc = new CreditCard();
        cc.setLocationGroupId(groupId);
        final String maskedPan = data.getMaskedPAN();
        // The masked PAN must have at least six characters, or one of these substring calls throws
        // StringIndexOutOfBoundsException.
        cc.setLastFour(maskedPan.substring(maskedPan.length() - 4, maskedPan.length()));
        cc.setFirstSix(data.getMaskedPAN().substring(0, 6));
        cc.setExpiryMonth(data.getExpiryMonth());
        cc.setExpiryYear(data.getExpiryYear());

        CreditCardDao dao = new CreditCardDao(context);

        return dao.findOneByExample(cc);
    }

    /**
     * Lookup for that credit card by the given data
     */
    public static CreditCard findCreditCard(Context context, long groupId, CreditCardInfo data) {
        CreditCard cc = new CreditCard();
        cc.setLocationGroupId(groupId);
        cc.setLastFour(data.getLastFour());
        cc.setFirstSix(data.getFirstSix());
        try {
            // Keys are read from the "keys" resource on each call. If decryption throws, the
            // remaining expiry setters are skipped, but the lookup still runs with whatever fields
            // were already set.
            Crypter mCrypter = new Crypter(new AndroidKeyczarReader(context.getResources(), "keys"));
            cc.setExpiryMonth(mCrypter.decrypt(data.getEncryptedExpirationMonth()));
            cc.setExpiryYear(mCrypter.decrypt(data.getEncryptedExpirationYear()));
        } catch (KeyczarException e) {
            Log.wtf(TAG, "Unable to decrypt expiry date", e);
        }

        CreditCardDao dao = new CreditCardDao(context);

        return dao.findOneByExample(cc);
    }

    public static void calculateSurcharge(OrderPayment payment) {
        // A surcharge percentage of zero or below leaves both the payment's surcharge and its
        // amount untouched, including any earlier values.
        if (payment.getSurchargePercentage() > 0d) {
            // BigDecimal.valueOf(double) goes through Double.toString, so 3.5 becomes exactly 3.5
            // rather than a binary approximation.
            BigDecimal surchargePercentageAsBigDecimal = BigDecimal.valueOf(payment.getSurchargePercentage());
            BigDecimal amount = payment.getTotalBeforeSurcharge();

            BigDecimal surchargeAmount = amount.multiply(surchargePercentageAsBigDecimal);
            // The percentage is applied and then rounded half-up to cents. For example, 10.00 ×
            // 2.75 = 27.5000, which divided by 100 and rounded gives 0.28, so the new amount is
            // 10.28.
            surchargeAmount = surchargeAmount.divide(Constants.BIG_DECIMAL_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);

            BigDecimal newAmount = amount.add(surchargeAmount);
            newAmount = newAmount.setScale(2, BigDecimal.ROUND_HALF_UP);

            payment.setSurchargeAmount(surchargeAmount);
            payment.setAmount(newAmount);
        }
    }

    public static void adjustSurchargeTotal(Order order) {
        BigDecimal surchargeTotal = BigDecimal.ZERO;

        // Each payment's surcharge amount must already be set, since every value is passed to
        // BigDecimal.add.
        for (OrderPayment payment : order.getPayments()) {
            surchargeTotal = surchargeTotal.add(payment.getSurchargeAmount());
        }
        surchargeTotal = surchargeTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
        order.setSurchargeTotal(surchargeTotal);
        // The grand total is the surcharge sum, plus the total before variable charges, plus
        // custom fees, plus tip, rounded half-up to two decimals. For example, 0.28 + 10.00 + 1.00
        // + 2.00 = 13.28.
        BigDecimal grandTotal = surchargeTotal.add(order.getGrandTotalBeforeVariableCharges());
        grandTotal = grandTotal.add(order.getCustomFeeTotal());
        grandTotal = grandTotal.add(order.getTip());
        grandTotal = grandTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
        order.setGrandTotal(grandTotal);
    }

    /**
     * Same summing as the Order version, except custom fees are not added to the grand total here.
     */
    public static void adjustSurchargeTotal(CloudTabToPay cloudTabToPay) {
        BigDecimal surchargeTotal = BigDecimal.ZERO;

        for (OrderPayment payment : cloudTabToPay.getPayments()) {
            surchargeTotal = surchargeTotal.add(payment.getSurchargeAmount());
        }
        surchargeTotal = surchargeTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
        cloudTabToPay.setSurchargeTotal(surchargeTotal);
        BigDecimal grandTotal = surchargeTotal.add(cloudTabToPay.getGrandTotalBeforeVariableCharges());
        grandTotal = grandTotal.add(cloudTabToPay.getTip());
        grandTotal = grandTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
        cloudTabToPay.setGrandTotal(grandTotal);
    }

    /**
     * Same as the CloudTabToPay overload above, but custom fees are also added to the grand total.
     */
    public static void adjustSurchargeTotalAndGrandTotalWithCustomFees(CloudTabToPay cloudTabToPay) {
        BigDecimal surchargeTotal = BigDecimal.ZERO;

        for (OrderPayment payment : cloudTabToPay.getPayments()) {
            surchargeTotal = surchargeTotal.add(payment.getSurchargeAmount());
        }
        surchargeTotal = surchargeTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
        cloudTabToPay.setSurchargeTotal(surchargeTotal);
        BigDecimal grandTotal = surchargeTotal.add(cloudTabToPay.getGrandTotalBeforeVariableCharges());
        grandTotal = grandTotal.add(cloudTabToPay.getTip());
        // A null custom fee total is treated as zero, so a tab without custom fees still produces
        // a grand total.
        grandTotal = grandTotal.add(cloudTabToPay.getCustomFeeTotal() == null ? BigDecimal.valueOf(0) : cloudTabToPay.getCustomFeeTotal());
        grandTotal = grandTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
        cloudTabToPay.setGrandTotal(grandTotal);
    }
}
