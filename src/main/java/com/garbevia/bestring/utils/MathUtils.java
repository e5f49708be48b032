package com.garbevia.bestring.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbevia.bestring.enums.CoinRoundingMode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MathUtils {
    /**
     * Snaps to a multiple of denominator: 1.03 with denominator 0.05 gives 1.05 for ROUND_UP and
     * 1.00 otherwise. Result always has scale 2.
     */
    public static BigDecimal getCoinRoundedAmount(BigDecimal amountToRound, BigDecimal denominator, CoinRoundingMode roundType) {
        BigDecimal rounderAmount;
        BigDecimal remainder = amountToRound.remainder(denominator);
        BigDecimal roundedAmount = amountToRound;

        // Only a positive remainder triggers rounding; BigDecimal remainder takes the dividend's
        // sign, so negative amounts are returned only rescaled.
        if (remainder.compareTo(BigDecimal.ZERO) > 0) {
            if (roundType == CoinRoundingMode.ROUND_UP) {
                rounderAmount = denominator.subtract(remainder).setScale(2, RoundingMode.HALF_UP);
            } else {
                rounderAmount = BigDecimal.ZERO.subtract(remainder).setScale(2, RoundingMode.HALF_UP);
            }
            roundedAmount = roundedAmount.add(rounderAmount);
        }

        return roundedAmount.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Read-increment-write with apply is not atomic; concurrent callers can lose increments.
     */
    public static void increaseErrorCount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.garbevia.bestring.pref.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        int errorCount = sharedPref.getInt("com.garbevia.bestring.pref.ERROR_COUNT", 0);
        errorCount++;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("com.garbevia.bestring.pref.ERROR_COUNT", errorCount);
        editor.apply();
    }

    /**
     * Rounds the given amount up to the nearest whole dollar.
     *
     * Example: ceilToDollar(4.90) → 5
     *          ceilToDollar(4.00) → 4
     *          ceilToDollar(4.01) → 5
     */
    public static BigDecimal ceilToDollar(BigDecimal amount) {
        return amount.setScale(0, RoundingMode.CEILING);
    }

    /**
     * Splits a total amount proportionally according to the given weights.
     *
     * Uses the largest-remainder method so the sum of the split parts
     * equals the total amount rounded to cents.
     *
     * @param totalAmount The total amount to split (any scale, e.g., 23.74)
     * @param weights     A map of key → weight
     * @param <K>         The map key type
     * @return A map of key → split amount in dollars, with 2-decimal precision.
     */
    public static <K> Map<K, BigDecimal> splitProportionally(BigDecimal totalAmount, Map<K, BigDecimal> weights) {
        LinkedHashMap<K, BigDecimal> result = new LinkedHashMap<>();

        // Every key still appears in the result, at zero, so callers can rely on the key set
        // matching weights.
        if (totalAmount.signum() == 0 || weights.isEmpty()) {
            for (K key : weights.keySet()) {
                result.put(key, BigDecimal.ZERO);
            }
            return result;
        }

        BigDecimal weightSum = BigDecimal.ZERO;
        for (BigDecimal w : weights.values()) {
            weightSum = weightSum.add(w);
        }
        if (weightSum.signum() == 0) {
            for (K key : weights.keySet()) {
                result.put(key, BigDecimal.ZERO);
            }
            return result;
        }

        // Convert to cents for integer arithmetic
        int targetCents = totalAmount.multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_UP).intValue();

        List<Map.Entry<K, BigDecimal>> entries = new ArrayList<>(weights.entrySet());
        int[] baseCents = new int[entries.size()];
        BigDecimal[] remainders = new BigDecimal[entries.size()];

        for (int i = 0; i < entries.size(); i++) {
            BigDecimal w = entries.get(i).getValue();
            // Weight share at 10 decimals times the cent total; the fractional part feeds the
            // leftover distribution.
            BigDecimal exactCents = w.divide(weightSum, 10, RoundingMode.HALF_UP)
                    .multiply(BigDecimal.valueOf(targetCents));
            baseCents[i] = exactCents.setScale(0, RoundingMode.FLOOR).intValue();
            remainders[i] = exactCents.subtract(BigDecimal.valueOf(baseCents[i]));
        }

        // Distribute leftover cents to entries with largest remainders,
        // breaking ties by larger weight.
        int totalBase = 0;
        for (int bc : baseCents) totalBase += bc;
        // Flooring makes leftover at most one per entry, so one extra cent to each of the first
        // leftover entries makes the parts sum to targetCents. Example: 100 cents over three equal
        // weights gives 33 each, leftover 1, so one entry gets 34.
        int leftover = targetCents - totalBase;

        Integer[] indices = new Integer[entries.size()];
        for (int i = 0; i < indices.length; i++) indices[i] = i;
        Arrays.sort(indices, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int cmp = remainders[b].compareTo(remainders[a]);
                if (cmp != 0) return cmp;
                return entries.get(b).getValue().compareTo(entries.get(a).getValue());
            }
        });

        for (int i = 0; i < entries.size(); i++) {
            int idx = indices[i];
            int cents = baseCents[idx] + (i < leftover ? 1 : 0);
            // The result is put in remainder order, not in the order of weights.
            result.put(entries.get(idx).getKey(), BigDecimal.valueOf(cents, 2));
        }

        return result;
    }
}
