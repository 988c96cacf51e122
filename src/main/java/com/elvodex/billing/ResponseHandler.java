/*
 * Holds one static observer and turns each market answer into a Runnable posted through that
 * observer's Handler. Each dispatch method reads sPurchaseObserver once into a local, so the
 * callback reaches the observer registered at that moment even if another registers before it
 * runs. With no observer registered an answer is dropped, except that a purchase state is still
 * written through InAppUtils. register and unregister are synchronized; the dispatch reads are
 * not.
 */
package com.elvodex.billing;

import android.content.Context;

/**
 * Passes the market's answers on to the registered PurchaseObserver. A purchase state change is
 * recorded by InAppUtils first, so the observer finds the record already updated.
 */
public class ResponseHandler {

    /**
     * One observer at a time; a later register replaces the earlier one.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    /**
     * Only the registered observer is removed, so a screen that closes after a newer one opened
     * leaves the newer one's registration.
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    /**
     * May be called on the thread that ran the request; posting moves the callback to the
     * observer's Handler thread.
     */
    public static void checkBillingSupportedResponse(final boolean supported) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onBillingSupported(supported);
                }
            });
        }
    }

    public static void responseCodeReceived(final InAppBillingService.RequestPurchase request,
                                            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRequestPurchaseResponse(request, responseCode);
                }
            });
        }
    }

    public static void responseCodeReceived(final InAppBillingService.RestoreTransactions request,
                                            final Consts.ResponseCode responseCode) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    observer.onRestoreTransactionsResponse(request, responseCode);
                }
            });
        }
    }

    /**
     * orderId is used only for the stored record and never reaches the observer.
     */
    public static void purchaseResponse(Context context, final Consts.PurchaseState purchaseState,
                                        final String productId, String orderId, final long purchaseTime,
                                        final String developerPayload) {
        // Written before the observer check, so a purchase reported while no screen is registered
        // still updates the record.
        InAppUtils.updateInAppPrefs(context, purchaseState, productId, orderId, purchaseTime, developerPayload);
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    // The quantity is always passed as 1; the market's answer is not read for it.
                    observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
                }
            });
        }
    }
}
