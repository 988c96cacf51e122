package com.elvodex.billing;

/**
 * The codes of the market's billing protocol. The market sends each as its position in these
 * enums.
 */
public class Consts {

    /** The market's answer to a request. */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        public static ResponseCode valueOf(int index) {
            return values()[index];
        }
    }

    /** The state of a purchase as the market reports it. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int index) {
            return values()[index];
        }
    }
}
