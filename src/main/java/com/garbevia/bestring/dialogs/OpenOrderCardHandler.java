package com.garbevia.bestring.dialogs;

import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.models.OrderPayment;
import com.garbevia.bestring.models.ProcessOrderResult;

import rx.Observable;

public interface OpenOrderCardHandler {
    /**
     * Charges the card for a payment on an open order.
     */
    Observable<ProcessOrderResult> chargeCardOnOpenOrder(Order order, OrderPayment orderPayment);

    /**
     * Returns true if this class handles charging card on open order.
     */
    boolean handlesCardOnOpenOrder();

    /**
     * Called once a card charge on an open order has been approved.
     */
    void onOpenOrderCardApproved(Order order, OrderPayment orderPayment);
}
