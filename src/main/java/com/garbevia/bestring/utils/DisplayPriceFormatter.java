/*
 * Formats prices as text with exactly two decimals, optionally prefixed by the symbol of a
 * MenuCurrency; BigDecimal inputs are rounded half-up before conversion to double.
 */
package com.garbevia.bestring.utils;

import com.garbevia.bestring.enums.MenuCurrency;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Currency;

/**
 * DisplayPriceFormatter
 * Ensures uniform price display.
 *
 */
public class DisplayPriceFormatter {


    public static String format(BigDecimal productPrice, MenuCurrency currency) {
        // Rounding exactly in BigDecimal matters because DecimalFormat rounds half-even on the
        // binary double: 2.345 becomes 2.35 here, where formatting the double directly could give
        // 2.34.
        BigDecimal roundedPrice = productPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
        return format(roundedPrice.doubleValue(), currency);
    }

    public static String format(double productPrice, MenuCurrency currency) {
        if(currency == null) {
            currency = MenuCurrency.USD;
        }

        // Null falls back to USD; toString must give an ISO 4217 code or Currency.getInstance
        // throws IllegalArgumentException.
        Currency formatCurrency = Currency.getInstance(currency.toString());

        DecimalFormat formatter = new DecimalFormat("0.00");
        formatter.setPositivePrefix(formatCurrency.getSymbol());
        // The symbol depends on the default locale; in a US locale -1.5 formats as "-$1.50" and 3
        // as "$3.00".
        formatter.setNegativePrefix("-" + formatCurrency.getSymbol());
        formatter.setNegativeSuffix("");

        return formatter.format(productPrice);
    }

    public static String formatNoCurrency(double price) {
        DecimalFormat formatter = new DecimalFormat("0.00");
        formatter.setNegativePrefix("-");
        formatter.setNegativeSuffix("");

        return formatter.format(price);
    }

    public static String formatNoCurrency(BigDecimal price) {
        BigDecimal roundedPrice = price.setScale(2, BigDecimal.ROUND_HALF_UP);
        return formatNoCurrency(roundedPrice.doubleValue());
    }
}
