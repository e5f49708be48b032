package com.garbevia.bestring.enums;

/**
 * Process order result types
 */
public enum ProcessOrderResultType {

    /**
     * No internet access
     */
    RESPONSE_NO_INTERNET,

    /**
     * Order was processed
     */
    RESPONSE_ORDER_PROCESSED,

    /**
     * Order was declined
     */
    RESPONSE_ORDER_DECLINED,

    /**
     * Order was sent to server and marked as batched
     */
    RESPONSE_ORDER_BATCHED,

    /**
     * Connection to application server was failed
     */
    RESPONSE_APP_SERVER_CONNECT_FAILED,

    /**
     * Application server did not response in given time
     */
    RESPONSE_SERVER_TIMEOUT,

    /**
     * Error during batch order
     */
    RESPONSE_ORDER_BATCH_ERROR,

    /**
     * Error during processing order on Tablet side
     */
    RESPONSE_PROCESS_ERROR,

    /**
     * Error returned by processing server
     */
    RESPONSE_PROCESS_SERVER_ERROR,

    /**
     * Order is empty, there's nothing to process
     */
    RESPONSE_CAN_NOT_PROCESS_EMPTY_ORDER,

    /**
     * Order validation error
     */
    RESPONSE_ORDER_VALIDATION_ERROR,

    /**
     * Lost card process order result
     */
    RESPONSE_CARD_RESULT_LOST
}
