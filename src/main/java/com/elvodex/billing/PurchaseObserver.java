package com.elvodex.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * A screen's side of the billing flow. ResponseHandler passes each callback through the Handler
 * given here, so the callbacks run on that Handler's thread (the UI thread).
 */
public abstract class PurchaseObserver {

    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                                               int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
                                                   Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
                                                       Consts.ResponseCode responseCode);

    void post(Runnable callback) {
        mHandler.post(callback);
    }
}
