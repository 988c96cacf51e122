/*
 * Turns each public request call into a BillingRequest object that either runs at once over the
 * bound market binder or waits in mPendingRequests until onServiceConnected drains the queue.
 * Running a request builds a Bundle with the method name, the package name and any parameters the
 * subclass adds, sends it synchronously, and reports the response code through the subclass's
 * responseCodeReceived before passing each returned purchase to ResponseHandler.purchaseResponse.
 * The shared state is mService: null means not connected, and a RemoteException, a disconnect or
 * unbind clears it, so the next request with an empty queue binds again. setContext must come
 * before any request, since binding and run both read mContext.
 */
package com.elvodex.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Sends the billing requests to the market's billing service, which it binds with bindService on
 * the first request. Requests made before the market is connected wait in a queue. The market's
 * answers go to ResponseHandler.
 */
public class InAppBillingService implements ServiceConnection {

    private static final String LOGTAG = "InAppBillingService";
    private static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    private static final String MARKET_PACKAGE = "com.android.vending";

    /**
     * Read for binding, unbinding, the package name and the purchase record; it is null until
     * setContext is called, and a request made before then throws NullPointerException.
     */
    private Context mContext;
    /**
     * Null while unbound; set only in onServiceConnected.
     */
    private IMarketBillingService mService;
    /**
     * First in, first out; a non-empty queue means a bind is already pending, which is how
     * runRequest avoids a second bindService call.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Each subclass supplies the method name, any extra Bundle entries and where the response code
     * goes.
     */
    abstract class BillingRequest {
        private final String mMethod;

        BillingRequest(String method) {
            mMethod = method;
        }

        /**
         * Sends the request now, or queues it behind the bind. False when it can't be sent: there
         * is no market to bind, or the market failed.
         */
        boolean runRequest() {
            if (mService != null) {
                // Connected: the request goes out now and the caller gets run's result.
                return run();
            }
            // One bind serves every request queued while it is pending.
            if (mPendingRequests.isEmpty() && !bindToMarketBillingService()) {
                // bindService refused or found nothing: the request is dropped, the caller sees
                // false, and the queue stays empty so the next request tries to bind again.
                return false;
            }
            // True here only means the request was accepted; onServiceConnected sends it later.
            mPendingRequests.add(this);
            return true;
        }

        /**
         * Must only run with mService set; runRequest and onServiceConnected both check it first.
         */
        boolean run() {
            Bundle request = new Bundle();
            request.putString(IMarketBillingService.BILLING_REQUEST, mMethod);
            request.putString(IMarketBillingService.PACKAGE_NAME, mContext.getPackageName());
            addParams(request);
            Bundle response;
            try {
                // A synchronous binder call that blocks the calling thread until the market
                // answers.
                response = mService.sendBillingRequest(request);
            } catch (RemoteException e) {
                Log.w(LOGTAG, "billing request failed", e);
                // Clearing the binder makes the next runRequest bind anew instead of reusing a
                // failed connection.
                mService = null;
                return false;
            }
            // The response code comes before the purchase states it answers.
            responseCodeReceived(Consts.ResponseCode.valueOf(response.getInt(IMarketBillingService.RESPONSE_CODE)));
            // Null when the answer carries no purchases, so only the response code is reported.
            ArrayList<Bundle> purchases = response.getParcelableArrayList(IMarketBillingService.PURCHASES);
            if (purchases != null) {
                for (Bundle purchase : purchases) {
                    // The market's ints are enum positions: a PURCHASE_STATE of 2 becomes
                    // REFUNDED, and a RESPONSE_CODE of 3 above became RESULT_BILLING_UNAVAILABLE.
                    // Each purchase is recorded before any observer hears of it.
                    ResponseHandler.purchaseResponse(mContext,
                            Consts.PurchaseState.valueOf(purchase.getInt(IMarketBillingService.PURCHASE_STATE)),
                            purchase.getString(IMarketBillingService.ITEM_ID),
                            purchase.getString(IMarketBillingService.ORDER_ID),
                            purchase.getLong(IMarketBillingService.PURCHASE_TIME),
                            purchase.getString(IMarketBillingService.DEVELOPER_PAYLOAD));
                }
            }
            // True whatever the response code; the code, not this result, carries the market's
            // verdict.
            return true;
        }

        /**
         * Empty by default; CheckBillingSupported and RestoreTransactions send only the method and
         * package name.
         */
        void addParams(Bundle request) {
        }

        /**
         * Besides run, onServiceConnected calls this directly with RESULT_BILLING_UNAVAILABLE for
         * a queued request that could not be sent.
         */
        abstract void responseCodeReceived(Consts.ResponseCode responseCode);
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super("CHECK_BILLING_SUPPORTED");
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            // Any code other than RESULT_OK, including RESULT_BILLING_UNAVAILABLE from the queue,
            // reports billing as unsupported.
            ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
        }
    }

    /**
     * Public with public fields so an observer receiving it in onRequestPurchaseResponse can read
     * which product and payload it asked for.
     */
    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            super("REQUEST_PURCHASE");
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        void addParams(Bundle request) {
            request.putString(IMarketBillingService.ITEM_ID, mProductId);
            request.putString(IMarketBillingService.DEVELOPER_PAYLOAD, mDeveloperPayload);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            // The static type of this picks the RequestPurchase overload of
            // ResponseHandler.responseCodeReceived.
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            super("RESTORE_TRANSACTIONS");
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            // Picks the RestoreTransactions overload.
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    /**
     * True means sent or queued; whether billing is supported arrives later through
     * ResponseHandler.
     */
    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

    /**
     * Setting the package limits the bind to the market app; bindService returns false when no
     * service matches the intent.
     */
    private boolean bindToMarketBillingService() {
        try {
            Intent intent = new Intent(MARKET_BILLING_SERVICE_ACTION).setPackage(MARKET_PACKAGE);
            return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.w(LOGTAG, "could not bind to the market's billing service", e);
            return false;
        }
    }

    /**
     * Sends the queued requests. A binder that is not the market's billing service leaves billing
     * unavailable for each of them.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMarketBillingService.Stub.asInterface(service);
        // Drains in arrival order after mService is set. If one run hits a RemoteException,
        // mService becomes null and every request still queued gets RESULT_BILLING_UNAVAILABLE
        // instead of being sent.
        while (!mPendingRequests.isEmpty()) {
            BillingRequest request = mPendingRequests.remove();
            if (mService == null || !request.run()) {
                request.responseCodeReceived(Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
            }
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        // The queue is left as is, and the next request with an empty queue binds again.
        mService = null;
    }

    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException for a connection that was never bound,
            // which the catch below absorbs so unbind can be called either way.
            mContext.unbindService(this);
        } catch (IllegalArgumentException e) {
            // never bound
        }
        // Cleared so a later request binds again rather than using the old binder.
        mService = null;
    }
}
