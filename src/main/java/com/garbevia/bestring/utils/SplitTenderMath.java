package com.garbevia.bestring.utils;

import com.garbevia.bestring.enums.CoinRoundingMode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Split-tender math as static functions.
 * <p>
 * Money is {@link BigDecimal} scaled to 2 places, HALF_UP, unless noted.
 */
public final class SplitTenderMath {

    /** Upper limit for the number of guests in an even split. */
    public static final int MAX_EVEN_GUESTS = 20;

    private static final BigDecimal ONE_CENT = new BigDecimal("0.01");

    private SplitTenderMath() {}

    /**
     * What is left to pay before any tip is added. Floors at zero rather
     * than going negative.
     */
    public static BigDecimal balanceDueBeforeTip(BigDecimal saleTotalWithoutTip, List<BigDecimal> appliedBeforeTip) {
        // Neither argument may be null. Overpayment gives zero, never a credit.
        BigDecimal due = saleTotalWithoutTip;
        for (BigDecimal applied : appliedBeforeTip) {
            due = due.subtract(applied);
        }
        if (due.signum() < 0) {
            due = BigDecimal.ZERO;
        }
        return scale(due);
    }

    /**
     * A named amount is allowed when it is at least a penny, no more than the
     * balance due, and has at most two decimal places. Null inputs are not
     * allowed.
     */
    public static boolean isNamedAmountAllowed(BigDecimal amount, BigDecimal balanceDue) {
        if (amount == null || balanceDue == null) {
            return false;
        }
        // stripTrailingZeros means 1.50 passes while 1.505 fails.
        if (amount.stripTrailingZeros().scale() > 2) {
            return false;
        }
        return amount.compareTo(ONE_CENT) >= 0 && amount.compareTo(balanceDue) <= 0;
    }

    /**
     * Cash to collect for a payment. Coin rounding applies only when
     * {@code closesSale} is set and a positive denomination and a mode are
     * configured; otherwise the amount is returned as named.
     */
    public static BigDecimal cashToCollect(BigDecimal named, boolean closesSale, BigDecimal coinDenomination, CoinRoundingMode mode) {
        if (closesSale && coinDenomination != null && coinDenomination.signum() > 0 && mode != null) {
            // Only the payment that closes the sale is coin-rounded. Earlier payments are
            // collected exactly as named.
            return MathUtils.getCoinRoundedAmount(named, coinDenomination, mode);
        }
        return scale(named);
    }

    /**
     * The smaller of the band's remaining balance (balance less what it has
     * already paid in this sale, floored at zero) and the named amount.
     */
    public static BigDecimal bandShareCap(BigDecimal bandBalance, BigDecimal paidByBandThisSale, BigDecimal named) {
        // Example: balance 30, already paid 10, named 25 gives min(20, 25) = 20.
        BigDecimal remaining = bandBalance.subtract(paidByBandThisSale);
        if (remaining.signum() < 0) {
            remaining = BigDecimal.ZERO;
        }
        return scale(remaining.min(named));
    }

    /**
     * The most a band's tip may carry: its balance less what it has already
     * paid and its share, floored at zero.
     */
    public static BigDecimal bandTipLimit(BigDecimal bandBalance, BigDecimal paidByBandThisSale, BigDecimal share) {
        // Example: balance 30, already paid 10, share 15 gives a tip limit of 5. If the share
        // exceeds what remains, the limit is 0.
        BigDecimal residual = bandBalance.subtract(paidByBandThisSale).subtract(share);
        if (residual.signum() < 0) {
            residual = BigDecimal.ZERO;
        }
        return scale(residual);
    }

    /**
     * Whether the payments add up exactly to the sale total.
     */
    public static boolean settles(BigDecimal saleTotalWithTips, List<BigDecimal> allPaymentAmounts) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal amount : allPaymentAmounts) {
            sum = sum.add(amount);
        }
        // Both sides are scaled first, so 10.005 versus 10.01 compares equal after HALF_UP
        // rounding.
        return scale(sum).compareTo(scale(saleTotalWithTips)) == 0;
    }

    /**
     * The guest count cannot exceed the balance in whole cents, nor
     * {@link #MAX_EVEN_GUESTS}. Returns 0 for a null or non-positive balance.
     */
    public static int maxEvenGuests(BigDecimal balance) {
        if (balance == null || balance.signum() <= 0) {
            return 0;
        }
        // The limit keeps each guest paying at least one cent. Example: 0.05 allows 5 guests,
        // while 0.20 or more is capped at 20.
        BigDecimal cents = scale(balance).movePointRight(2);
        if (cents.compareTo(BigDecimal.valueOf(MAX_EVEN_GUESTS)) >= 0) {
            return MAX_EVEN_GUESTS;
        }
        return cents.intValue();
    }

    /** Validity of clerk-entered guest counts for the even split. */
    public static boolean isGuestCountAllowed(int guests, BigDecimal balance) {
        return guests >= 2 && guests <= maxEvenGuests(balance);
    }

    /** The per-guest share: balance / guests, rounded down to the cent. */
    public static BigDecimal evenShare(BigDecimal balance, int guests) {
        // guests must be nonzero or divide throws. Example: 10.00 split 3 ways gives 3.33.
        return scale(balance).divide(BigDecimal.valueOf(guests), 2, RoundingMode.DOWN);
    }

    /**
     * The last guest's share: balance − share×(guests−1). It absorbs the
     * division remainder.
     */
    public static BigDecimal lastEvenShare(BigDecimal balance, int guests) {
        BigDecimal firstShare = evenShare(balance, guests);
        // Example: 10.00 split 3 ways gives 10.00 - 3.33 × 2 = 3.34.
        return scale(balance).subtract(firstShare.multiply(BigDecimal.valueOf(guests - 1)));
    }

    /**
     * The share the current even-split guest is charged. The last guest pays
     * whatever is left. While the balance lies between the planned shares of
     * the remaining guests and that plus one cent per other guest, the
     * planned share is kept; otherwise the balance is divided evenly again
     * among the remaining guests.
     */
    public static BigDecimal currentGuestShare(BigDecimal remainingBalance, int guestsRemaining,
                                               BigDecimal originalShare, int totalGuests) {
        BigDecimal balance = scale(remainingBalance);
        if (guestsRemaining <= 1) {
            return balance;
        }
        // Example: share 3.33, 2 remaining, 3 guests gives a planned tail of 6.66 and an allowance
        // of 0.02. Any balance from 6.66 to 6.68 keeps 3.33.
        BigDecimal plannedTail = originalShare.multiply(BigDecimal.valueOf(guestsRemaining));
        BigDecimal roundingAllowance = ONE_CENT.multiply(BigDecimal.valueOf(totalGuests - 1));
        if (balance.compareTo(plannedTail) >= 0
                && balance.compareTo(plannedTail.add(roundingAllowance)) <= 0) {
            return scale(originalShare);
        }
        // Outside the tolerance, for example after a partial payment that differed from the plan,
        // the remaining balance is split evenly again.
        return evenShare(balance, guestsRemaining);
    }

    private static BigDecimal scale(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}
