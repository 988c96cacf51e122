/*
 * Shows the lite edition's upgrade screen with three buttons: get the full version, browse more
 * wallpapers, or close. When Prefs marks the build as an Mk SKU, onCreate creates an
 * InAppBillingService and registers an observer with ResponseHandler, and the full-version button
 * then tries an in-app purchase of "app_upgrade" before falling back to a store or web page.
 * Billing replies reach the observer, which restores earlier purchases, starts and cancels a
 * 10-second timeout that forces a restore, and closes the screen once the upgrade is bought.
 * onDestroy undoes the service, the registration and the pending timeout in that same SKU case.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;

public class SettingsActivity extends Activity {
        private static final String LOGTAG = "SettingsActivity";
        /**
         * Lets the anonymous listeners and the inner observer use the activity as a Context
         * without a qualified this.
         */
        Activity thisActivity = this;

        protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            if (!Prefs.isLite(this)) {
                this.finish();
            }
            // Must come before setContentView, because Android rejects window feature requests
            // once content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.settings_activity_layout);

            String sku = this.getString(R.string.sku_name);
            // Kept in a field because openSkuMarketToPro builds the store link from it.
            skuMarketPrefix = this.getString(R.string.sku_market_prefix);

            //setup billing service
            if (Prefs.isMkSku(this)) {
                // Created on the thread running onCreate, so the timeout runnable posted to it
                // later runs on that thread too.
                mHandler = new Handler();
                mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
                createService();
                //setup ResponseHandler
                ResponseHandler.register(mInAppPurchaseObserver);
                // isBillingSupported already starts false. It turns true only when
                // onBillingSupported(true) reaches the observer, so until then the full-version
                // button goes to the store page.
                if (!mBillingService.checkBillingSupported()) {
                    isBillingSupported = false;
                }
            }

            buttonFullVersion = (Button) findViewById(R.id.button_full_version);
            // The button is hidden for the "ns" SKU or when no market prefix is configured. Its
            // listener is still attached below, but it cannot be clicked while gone.
            if (sku.equals("ns") || skuMarketPrefix.equals("")) {
                buttonFullVersion.setVisibility(View.GONE);
            }
            buttonMoreWallpapers = (Button) findViewById(R.id.button_more_wallpapers);
            buttonClose = (Button) findViewById(R.id.button_close);
            buttonFullVersion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // In-app purchase is tried only for Mk SKUs whose billing support has been
                    // confirmed. A false return from requestPurchase falls back to the store page,
                    // as every other case does.
                    if (Prefs.isMkSku(thisActivity) && isBillingSupported) {
                        boolean requestSuccess = mBillingService.requestPurchase("app_upgrade", null);
                        if (!requestSuccess) {
                            openSkuMarketToPro();
                        }
                    } else {
                        openSkuMarketToPro();
                    }
                }
            });
            buttonMoreWallpapers.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Launch more wallpapers store
                    String url = thisActivity.getApplicationContext().getResources().getString(R.string.get_more_live_wallpapers_url);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    thisActivity.startActivity(i);
                    thisActivity.finish();
                }
            });
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    thisActivity.finish();
                }
            });
        }

        private void openSkuMarketToPro() {
            String url;
            // Vz SKUs go to a fixed web redirect page. Every other SKU appends the full version's
            // package name to the market prefix read in onCreate.
            if (Prefs.isVzSku(thisActivity)) {
                url = "http://wallpaper-tools.example/tools/vz_id_map.php?rd=true&package_name=com.elvodex.livewallpaper.magicmushrooms";
            } else {
                url = skuMarketPrefix + "com.elvodex.livewallpaper.magicmushrooms";
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            thisActivity.startActivity(i);
            thisActivity.finish();
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Checked again on every start, so an upgrade recorded while the screen was hidden
            // leaves the full-version button disabled.
            if (Prefs.isMkSku(this)) {
                handleFullVersionButtonState();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            if (Prefs.isMkSku(this)) {
                // Teardown matches onCreate's Mk-only setup, because the billing objects exist
                // only in that case.
                removeService();
                //unregister ResponseHandler
                ResponseHandler.unregister(mInAppPurchaseObserver);
                mInAppPurchaseObserver = null;
                // The timeout must be removed before the handler is dropped. removeService has
                // already nulled mBillingService, so a late run would call restoreTransactions on
                // null.
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
                mHandler = null;
            }
        }
        /*************************************************************************************************/
        /** METHODS AND VARIABLES RELATED TO IN-APP BILLING ******************************************
         /*************************************************************************************************/
        private Button buttonFullVersion;
        private Button buttonMoreWallpapers;
        private Button buttonClose;
        private String skuMarketPrefix;
        /**
         * The billing fields stay null unless Prefs.isMkSku was true in onCreate. The code that
         * uses them checks the same condition or runs through the observer registered in that
         * case.
         */
        private Handler mHandler = null;
        private InAppPurchaseObserver mInAppPurchaseObserver = null;
        private InAppBillingService mBillingService = null;
        private boolean isBillingSupported = false;

        /**
         * A second call keeps the existing service instead of creating another one.
         */
        private void createService() {
            if (mBillingService == null) {
                mBillingService = new InAppBillingService();
                mBillingService.setContext(this);
            }
        }

        /**
         * Unbinds the service and forgets it. Does nothing when no service exists.
         */
        private void removeService() {
            if (mBillingService != null) {
                mBillingService.unbind();
                mBillingService = null;
            }
        }

        private class InAppPurchaseObserver extends PurchaseObserver {
            public InAppPurchaseObserver(Handler handler) {
                super(thisActivity, handler);
            }

            @Override
            public void onBillingSupported(boolean supported) {
                // Once support is confirmed, earlier transactions are requested so that a past
                // upgrade is recognised, and then in-app purchase is enabled for the button.
                if (supported) {
                    restoreInAppPrefs();
                    isBillingSupported = true;
                } else {
                    isBillingSupported = false;
                }
            }

            @Override
            public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                                              int quantity, long purchaseTime, String developerPayload) {
                // A state change is the answer the timeout was waiting for, so the timeout is
                // cancelled first. The button is then refreshed for any item or state.
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
                handleFullVersionButtonState();
                if (purchaseState == Consts.PurchaseState.PURCHASED) {
                    if (itemId.equals("app_upgrade")) {
                        Toast.makeText(thisActivity, "App has been upgraded!", Toast.LENGTH_LONG).show();
                        // The full settings screen depends on the build flags: the Prefs activity
                        // for a live wallpaper, or for a screensaver a class named after the
                        // package plus ".ProjectPrefs", loaded by reflection. A missing class is
                        // only logged.
                        if (Prefs.IS_LW) {
                            startActivity(new Intent(thisActivity, Prefs.class)); //start app preferences screen
                        } else if (Prefs.IS_SS) {
                            try {
                                startActivity(new Intent(thisActivity, Class.forName(thisActivity.getPackageName() + ".ProjectPrefs"))); //start app preferences screen
                            } catch (ClassNotFoundException e) {
                                Log.e(LOGTAG, "error finding upgraded settings for screensaver", e);
                            }
                        } else {
                            Log.e(LOGTAG, "error finding upgraded settings");
                        }
                        // The screen closes after a purchased upgrade even when no settings screen
                        // could be opened.
                        thisActivity.finish();
                    } else {
                        // some other item was purchased; nothing to do
                    }
                }
            }

            @Override
            public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
                if (responseCode == Consts.ResponseCode.RESULT_OK) {
                    //allow 10 seconds for the purchase state change before forcing a restore of transactions
                    mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
                    // Removing before posting keeps at most one timeout pending, so repeated OK
                    // responses restart the 10-second wait instead of stacking runs.
                    mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable, PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
                } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                    // purchase was canceled
                } else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
                    Toast.makeText(thisActivity, "No network connection", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
                if (responseCode == Consts.ResponseCode.RESULT_OK) {
                    //restore succeeded, so the pending timeout is no longer needed
                    mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
                } else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {

                    // Only the unavailable code is reported to the user. Other failure codes are
                    // ignored.
                    Toast.makeText(thisActivity, "No network connection", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Fallback for a purchase whose state change never arrives. It is posted by
         * onRequestPurchaseResponse and cancelled by a state change, a successful restore, or
         * onDestroy.
         */
        private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {
            public void run() {
                Log.i(LOGTAG, "timeout waiting for purchase state change");
                Log.i(LOGTAG, "Forcing a check for purchased content...");
                mBillingService.restoreTransactions();
            }
        };

        private void handleFullVersionButtonState() {
            boolean isPurchased = InAppUtils.verifiedAppUpgrade(this);
            // Disables the button once InAppUtils reports the upgrade as verified, and enables it
            // otherwise.
            buttonFullVersion.setEnabled(!isPurchased);
        }

        /**
         * Called only after billing support is confirmed. The toast appears at once, before any
         * restore response arrives.
         */
        private void restoreInAppPrefs() {
            mBillingService.restoreTransactions();
            Log.i(LOGTAG, "Checking for previously purchased content...");
            Toast.makeText(thisActivity, "Checking for previously purchased content...", Toast.LENGTH_LONG).show();
        }

        /**
         * Used by onRequestPurchaseResponse: 10 * 1000 = 10000 ms.
         */
        private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10 * 1000; //10 seconds
    }
