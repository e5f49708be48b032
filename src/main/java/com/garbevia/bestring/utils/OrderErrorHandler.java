/*
 * Records a server-side rejection of an order in two places: in the order's own store through the
 * caller's OrderDao, and in the matching historical order. Both are marked VALIDATION_FAILED with
 * the message parsed from the Volley error.
 */
package com.garbevia.bestring.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.garbevia.bestring.daos.HistoricalOrderDao;
import com.garbevia.bestring.enums.OrderErrorType;
import com.garbevia.bestring.models.BatchedOrder;
import com.garbevia.bestring.models.HistoricalOrder;

import java.util.List;

public class OrderErrorHandler {
    /**
     * Finds history by an example carrying only the order id and marks only the first match; when
     * nothing matches, history is left unchanged.
     */
    public static <T extends BatchedOrder> void handleServerRejection(Context context, T currentOrder, OrderDao<T> orderDao, VolleyError error) {

        String errorMsg = ErrorParser.getErrorMessage(error);

        //set the order as error
        orderDao.markAsOrderError(currentOrder, OrderErrorType.VALIDATION_FAILED, errorMsg);

        //find it on historical orders and set the order as error there too
        HistoricalOrderDao historicalOrderDao = new HistoricalOrderDao(context);
        HistoricalOrder historicalOrderExample = new HistoricalOrder();
        historicalOrderExample.setOrderId(currentOrder.getOrderId());

        List<HistoricalOrder> historicalOrderList = historicalOrderDao.findByExample(historicalOrderExample);
        if(!historicalOrderList.isEmpty()) {
            historicalOrderDao.markAsOrderError(historicalOrderList.get(0), OrderErrorType.VALIDATION_FAILED, errorMsg);
        }
    }

    /**
     * Lets each batched order type supply its own way of storing the error, so the handler works
     * for any BatchedOrder subclass.
     */
    public interface OrderDao<T extends BatchedOrder> {
        void markAsOrderError(T order, OrderErrorType orderErrorType, String errorMsg);
    }
}
