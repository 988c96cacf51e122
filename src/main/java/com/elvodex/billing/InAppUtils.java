package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class InAppUtils {

    private static final String LOGTAG = "InAppUtils";
    /**
     * Called when a purchase state changes. On
     * {@link Consts.PurchaseState#PURCHASED} a random key and its obfuscated
     * check value are stored for the product; on
     * {@link Consts.PurchaseState#REFUNDED} or
     * {@link Consts.PurchaseState#CANCELED} they are removed again.
     */
    static void updateInAppPrefs(Context context, Consts.PurchaseState item,
            String productId, String orderId, long purchaseTime,
            String toDeveloper) {
        SharedPreferences inAppPrefs = getInAppPrefs(context);
        SharedPreferences.Editor editor = inAppPrefs.edit();
        // Refund and cancel both remove the pair. Any state other than these and PURCHASED commits
        // nothing and leaves the stored pair as it was.
        if (item == Consts.PurchaseState.REFUNDED || item == Consts.PurchaseState.CANCELED) {
            editor.remove("key_com.elvodex.livewallpaper.magicmushrooms." + productId);
            editor.remove("check_com.elvodex.livewallpaper.magicmushrooms." + productId);
            editor.commit();

        } else if (item == Consts.PurchaseState.PURCHASED) {

            AESObfuscator obfuscator = getObfuscator(context);
            // A new UUID is drawn on each PURCHASED event, so a repeated notification overwrites
            // the earlier pair instead of adding a second one.
            String key = UUID.randomUUID().toString();
            editor.putString("key_com.elvodex.livewallpaper.magicmushrooms." + productId, key);

            String encryptedKey = obfuscator.obfuscate(key);
            editor.putString("check_com.elvodex.livewallpaper.magicmushrooms." + productId, encryptedKey);
            editor.commit();
        }
    }

    public static SharedPreferences getInAppPrefs(Context context) {
        return context.getSharedPreferences("in_app_purchases", 0);
    }

    public static boolean verifiedAppUpgrade(Context context) {
        return verifyPref(context, "app_upgrade");
    }

    private static boolean verifyPref(Context context, String item) {
        SharedPreferences sharedPreferences = getInAppPrefs(context);
        String obfKey = sharedPreferences.getString("key_com.elvodex.livewallpaper.magicmushrooms." + item, "");
        String obfKeyCheck = sharedPreferences.getString("check_com.elvodex.livewallpaper.magicmushrooms." + item, "");
        boolean matches = false;
        if (!obfKey.equals("") && !obfKeyCheck.equals("")) {
            try {
                matches = obfKey.equals(getObfuscator(context).unobfuscate(obfKeyCheck));
            } catch (ValidationException e) {
                try {
                    matches = obfKey.equals(getObfuscator(context).unobfuscate(obfKeyCheck));
                } catch (Exception e1) {

                }
            } catch (Exception e) {
            }
        }

        return matches;
    }

    private static AESObfuscator getObfuscator(Context context) {
        AESObfuscator obfuscator = null;
        if (AESObfuscator.isReady()) {
            obfuscator = new AESObfuscator("", "");
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The identifier is the telephony device ID followed by ANDROID_ID. Each part falls
            // back to a fixed string when it is unavailable, so a device without telephony still
            // produces a stable identifier.
            String deviceId = (tm != null && tm.getDeviceId() != null) ? tm.getDeviceId(): "nodeviceid" + "758gab70as14h8sd8f9sf";
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "noandroidid" + "0239547sbqeif12357a";
            }

            String deviceIdentifier = deviceId + androidId;
            obfuscator = new AESObfuscator(context.getPackageName(), deviceIdentifier);
        }

        return obfuscator;
    }
}
