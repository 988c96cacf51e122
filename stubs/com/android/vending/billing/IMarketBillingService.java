package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * STAND-IN: the interface of the market's billing service, a host program that this project does
 * not rebuild. A request is a Bundle: BILLING_REQUEST names the method (CHECK_BILLING_SUPPORTED,
 * REQUEST_PURCHASE or RESTORE_TRANSACTIONS), PACKAGE_NAME the caller, ITEM_ID and
 * DEVELOPER_PAYLOAD the item asked for. The answer holds RESPONSE_CODE (the position of a
 * Consts.ResponseCode) and PURCHASES, a Bundle for each purchase that it reports, with ITEM_ID,
 * ORDER_ID, PURCHASE_STATE (the position of a Consts.PurchaseState), PURCHASE_TIME and
 * DEVELOPER_PAYLOAD.
 */
public interface IMarketBillingService extends IInterface {

    String BILLING_REQUEST = "BILLING_REQUEST";
    String PACKAGE_NAME = "PACKAGE_NAME";
    String ITEM_ID = "ITEM_ID";
    String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    String RESPONSE_CODE = "RESPONSE_CODE";
    String PURCHASES = "PURCHASES";
    String ORDER_ID = "ORDER_ID";
    String PURCHASE_STATE = "PURCHASE_STATE";
    String PURCHASE_TIME = "PURCHASE_TIME";

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    /**
     * The market's side. Only a service in this process is reached: the market's own transport
     * is not rebuilt.
     */
    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMarketBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMarketBillingService ? (IMarketBillingService) local : null;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
