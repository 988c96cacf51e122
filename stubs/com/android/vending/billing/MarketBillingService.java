package com.android.vending.billing;

import android.os.Bundle;

import com.elvodex.billing.Consts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the market's billing service, a host program that this project does not rebuild.
 * It answers unpaid: billing is supported, a purchase request ends with the buyer cancelling, and
 * a restore finds no purchase. Only a test's own call to setPurchaseState has it report an item
 * in a state, to the next purchase request for that item and to every restore.
 */
public class MarketBillingService extends IMarketBillingService.Stub {

    private final Map<String, Consts.PurchaseState> mStates = new LinkedHashMap<String, Consts.PurchaseState>();
    private final List<String> mRequests = new ArrayList<String>();
    private int mOrders = 0;

    public void setPurchaseState(String itemId, Consts.PurchaseState state) {
        mStates.put(itemId, state);
    }

    /** The methods of the requests received, oldest first. */
    public List<String> getRequests() {
        return mRequests;
    }

    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString(BILLING_REQUEST);
        mRequests.add(method);
        Consts.ResponseCode code = Consts.ResponseCode.RESULT_OK;
        ArrayList<Bundle> purchases = new ArrayList<Bundle>();
        if ("REQUEST_PURCHASE".equals(method)) {
            String itemId = request.getString(ITEM_ID);
            if (mStates.containsKey(itemId)) {
                purchases.add(purchase(itemId, request.getString(DEVELOPER_PAYLOAD)));
            } else {
                code = Consts.ResponseCode.RESULT_USER_CANCELED;
            }
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            for (String itemId : mStates.keySet()) {
                purchases.add(purchase(itemId, null));
            }
        }
        Bundle response = new Bundle();
        response.putInt(RESPONSE_CODE, code.ordinal());
        response.putParcelableArrayList(PURCHASES, purchases);
        return response;
    }

    private Bundle purchase(String itemId, String developerPayload) {
        Bundle purchase = new Bundle();
        purchase.putString(ITEM_ID, itemId);
        purchase.putString(ORDER_ID, "order-" + (++mOrders));
        purchase.putInt(PURCHASE_STATE, mStates.get(itemId).ordinal());
        purchase.putLong(PURCHASE_TIME, System.currentTimeMillis());
        purchase.putString(DEVELOPER_PAYLOAD, developerPayload);
        return purchase;
    }
}
