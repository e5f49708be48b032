/*
 * Checks an order's required fields and collects every failure rather than stopping at the first,
 * so the result can report several problems at once. processOrder treats any error as a reason not
 * to send or store the order.
 */
package com.garbevia.bestring.utils;

import android.text.TextUtils;

import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.ValidationResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderValidator {

    /**
     * A null order gets one message and returns early, before any getter is called.
     */
    public static ValidationResult validate(Order order) {
        if (order == null) {
            ValidationResult result = new ValidationResult();
            result.addErrorMessage("Order cannot be null");
            return result;
        }

        List<String> errorMessages = new ArrayList<>();

        // isEmpty catches null and an empty string; trim catches whitespace-only IDs such as "  ".
        if (TextUtils.isEmpty(order.getOrderId()) || order.getOrderId().trim().isEmpty()) {
            errorMessages.add("Order ID cannot be empty");
        }

        // Zero and negative values fail, and each ID is checked independently.
        if (order.getMenuId() <= 0) {
            errorMessages.add("Menu ID must be greater than 0");
        }

        if (order.getLocationId() <= 0) {
            errorMessages.add("Location ID must be greater than 0");
        }

        if (order.getUserId() <= 0) {
            errorMessages.add("User ID must be greater than 0");
        }

        if (order.getItems() == null || order.getItems().isEmpty()) {
            errorMessages.add("Order must contain at least one item");
        }

        // A zero total passes; only null or negative totals fail.
        if (order.getGrandTotal() == null) {
            errorMessages.add("Grand total cannot be null");
        } else if (order.getGrandTotal().compareTo(BigDecimal.ZERO) < 0) {
            errorMessages.add("Grand total cannot be negative");
        }

        validatePayments(order, errorMessages);

        boolean isValid = errorMessages.isEmpty();
        return new ValidationResult(isValid, errorMessages);
    }

    /**
     * Payments are required only when the total before variable charges is above zero; a null or
     * zero value skips the check. Only the presence of a payment is checked, not whether payments
     * cover the total.
     */
    private static void validatePayments(Order order, List<String> errorMessages) {
        // Solo validar pagos si el total es mayor a cero
        if (order.getGrandTotalBeforeVariableCharges() != null &&
            order.getGrandTotalBeforeVariableCharges().compareTo(BigDecimal.ZERO) > 0) {
            
            if (order.getPayments() == null || order.getPayments().isEmpty()) {
                errorMessages.add("Payment information is required for orders with amount greater than zero");
            }
        }
    }

}
