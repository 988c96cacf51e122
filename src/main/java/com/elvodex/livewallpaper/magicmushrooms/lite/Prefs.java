/*
 * Provides the settings screen for the wallpaper and the static getters that other code reads
 * settings through. onCreate loads the settings XML, registers the activity as a shared-preference
 * listener, wires the "get_more" link, hides the "other" group for the "se" SKU, and then fills in
 * the mushroom colour summaries. Every preference change refreshes those summaries again, and
 * onDestroy removes the listener. In lite mode each getter returns a fixed value. Otherwise it
 * parses the string stored by a list preference into an int, using the same number as the default.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.billing.InAppUtils;

/**
 * Also acts as the change listener for its own preferences, so the registration in onCreate and
 * the removal in onDestroy must stay paired.
 */
public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String PRO_PACKAGE_NAME = "com.elvodex.livewallpaper.magicmushrooms";
    public static final String LITE_PACKAGE_NAME = "com.elvodex.livewallpaper.magicmushrooms.lite";

    public static final boolean MASTER_DEBUG = false; // DO NOT COMMIT THIS AS TRUE

    public static final String SKU_AZ = "az";
    public static final String SKU_MK = "mk";
    public static final String SKU_NS = "ns";
    public static final String SKU_SE = "se";
    public static final String SKU_VZ = "vz";

    /**
     * These codes are what the list preferences store as strings. The MUSHROOM_* values are the
     * cases that setPrefSummaries labels, and MUSHROOM_RANDOM (4) matches the "4" default the
     * colour getters use.
     */
    public static final int GLOW_FLOATING = 0;
    public static final int GLOW_FALLING = 1;
    public static final int MUSHROOM_CYAN = 0;
    public static final int MUSHROOM_ORANGE = 1;
    public static final int MUSHROOM_PINK = 2;
    public static final int MUSHROOM_PURPLE = 3;
    public static final int MUSHROOM_RANDOM = 4;

    /**
     * Both flags are worked out from PRO_PACKAGE_NAME. With the value above, IS_LW is true and
     * IS_SS is false.
     */
    public static final boolean IS_SS = PRO_PACKAGE_NAME.contains(".screensaver.");
    public static final boolean IS_LW = PRO_PACKAGE_NAME.contains(".livewallpaper.");

    ListPreference mushroom1ColorPref;
    ListPreference mushroom2ColorPref;
    ListPreference mushroom3ColorPref;
    Preference getMore;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // In lite mode the user is sent to SettingsActivity instead. finish() does not return from
        // onCreate, so the setup below still runs for this instance.
        if (isLite(this)) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        }

        // Set the page title
        setTitle(String.format(getString(R.string.settings_title), getString(R.string.app_name)));

        addPreferencesFromResource(R.xml.settings);

        // The listener is registered only after addPreferencesFromResource and before the
        // summaries are first set.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // These keys must match the ones in R.xml.settings. The three colour entries are cast to
        // ListPreference.
        getMore = findPreference("get_more");
        mushroom1ColorPref = (ListPreference)findPreference("mushroom_1_color");
        mushroom2ColorPref = (ListPreference)findPreference("mushroom_2_color");
        mushroom3ColorPref = (ListPreference)findPreference("mushroom_3_color");

        getMore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String url = getResources().getString(R.string.get_more_live_wallpapers_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                // Returning false leaves the click marked as not handled, so the preference's
                // default handling still runs after the browser intent starts.
                return false;
            }
        });

        // For the "se" SKU, the "other" group is removed from the "settings" screen.
        if (isSeSku(this)) {
            PreferenceScreen prefScreen = (PreferenceScreen)findPreference("settings");
            prefScreen.removePreference(findPreference("other"));
        }

        // Make sure summaries are as we leave them
        setPrefSummaries();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops change callbacks from reaching an activity that has been
        // destroyed.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change refreshes all three colour summaries, not only the one that changed.
        setPrefSummaries();
    }

    private void setPrefSummaries() {
        // Values are read through the static getters, so in lite mode all three summaries show
        // "Random" whatever is stored.
        final Context ctx = getApplicationContext();
        final int mushroom1Color = Prefs.getMushroom1Color(ctx);
        final int mushroom2Color = Prefs.getMushroom2Color(ctx);
        final int mushroom3Color = Prefs.getMushroom3Color(ctx);
        setPrefSummaries(1, mushroom1Color);
        setPrefSummaries(2, mushroom2Color);
        setPrefSummaries(3, mushroom3Color);
    }

    /**
     * which chooses colour preference 1 to 3, and value is a MUSHROOM_* code. For example, which=2
     * with value=1 sets mushroom 2's summary to "Orange". A which outside 1 to 3, or a value
     * outside 0 to 4, leaves the summary unchanged.
     */
    private void setPrefSummaries(int which, int value) {
        switch (which) {
            case 1:
                switch (value) {
                    case MUSHROOM_CYAN:
                        mushroom1ColorPref.setSummary("Cyan");
                        break;
                    case MUSHROOM_ORANGE:
                        mushroom1ColorPref.setSummary("Orange");
                        break;
                    case MUSHROOM_PINK:
                        mushroom1ColorPref.setSummary("Pink");
                        break;
                    case MUSHROOM_PURPLE:
                        mushroom1ColorPref.setSummary("Purple");
                        break;
                    case MUSHROOM_RANDOM:
                        mushroom1ColorPref.setSummary("Random");
                        break;
                }
                break;
            case 2:
                switch (value) {
                    case MUSHROOM_CYAN:
                        mushroom2ColorPref.setSummary("Cyan");
                        break;
                    case MUSHROOM_ORANGE:
                        mushroom2ColorPref.setSummary("Orange");
                        break;
                    case MUSHROOM_PINK:
                        mushroom2ColorPref.setSummary("Pink");
                        break;
                    case MUSHROOM_PURPLE:
                        mushroom2ColorPref.setSummary("Purple");
                        break;
                    case MUSHROOM_RANDOM:
                        mushroom2ColorPref.setSummary("Random");
                        break;
                }
                break;
            case 3:
                switch (value) {
                    case MUSHROOM_CYAN:
                        mushroom3ColorPref.setSummary("Cyan");
                        break;
                    case MUSHROOM_ORANGE:
                        mushroom3ColorPref.setSummary("Orange");
                        break;
                    case MUSHROOM_PINK:
                        mushroom3ColorPref.setSummary("Pink");
                        break;
                    case MUSHROOM_PURPLE:
                        mushroom3ColorPref.setSummary("Purple");
                        break;
                    case MUSHROOM_RANDOM:
                        mushroom3ColorPref.setSummary("Random");
                        break;
                }
                break;
        }
    }

    /**
     * Tests the runtime class name. For "com.elvodex.livewallpaper.magicmushrooms.lite.Prefs" it
     * finds ".lite" and returns true.
     */
    static boolean isLitePackagename() {
        return (Prefs.class.getName().indexOf(".lite") >= 0);
    }

    /**
     * The SKU name is a string resource, and the isXxSku checks compare it by exact equality.
     */
    static String getSkuName(Context context) {
        return context.getString(R.string.sku_name);
    }

    static boolean isMkSku(Context context) {
        return getSkuName(context).equals("mk");
    }

    static boolean isVzSku(Context context) {
        return getSkuName(context).equals("vz");
    }

    static boolean isSeSku(Context context) {
        return getSkuName(context).equals("se");
    }

    /**
     * The app counts as lite only when the class is in a lite package and InAppUtils does not
     * report a verified upgrade. A verified upgrade therefore unlocks the stored settings.
     */
    static boolean isLite(Context context) {
        return isLitePackagename() && !InAppUtils.verifiedAppUpgrade(context);
    }

    /**
     * In lite mode this returns 6. Otherwise the stored string is parsed with Integer.valueOf, so
     * "10" gives 10. A missing key falls back to "6", and a non-numeric string throws
     * NumberFormatException.
     */
    public static int getDragonflyAmount(Context context) {
        return isLite(context) ? 6 : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("dragonfly_amount", "6")).intValue();
    }

    public static int getDragonflySpeed(Context context) {
        return isLite(context) ? 15 : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("dragonfly_speed", "15")).intValue();
    }

    /**
     * Lite mode forces GLOW_FLOATING, which matches the "0" default.
     */
    public static int getGlowBehavior(Context context) {
        return isLite(context) ? GLOW_FLOATING : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("glow_behavior", "0")).intValue();
    }

    public static int getGlowAmount(Context context) {
        return isLite(context) ? 30 : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("glow_amount", "30")).intValue();
    }

    public static int getHairColor(Context context) {
        return isLite(context) ? 0 : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("hair_color", "0")).intValue();
    }

    /**
     * The fixed lite value and the stored default are both -1.
     */
    public static int getLightColor(Context context) {
        return isLite(context) ? -1 : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("light_color", "-1")).intValue();
   }

    /**
     * Lite mode and the "4" default both give MUSHROOM_RANDOM. The other two colour getters follow
     * the same pattern with their own keys.
     */
    public static int getMushroom1Color(Context context) {
        return isLite(context) ? MUSHROOM_RANDOM : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("mushroom_1_color", "4")).intValue();
    }

    public static int getMushroom2Color(Context context) {
        return isLite(context) ? MUSHROOM_RANDOM : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("mushroom_2_color", "4")).intValue();
    }

    public static int getMushroom3Color(Context context) {
        return isLite(context) ? MUSHROOM_RANDOM : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("mushroom_3_color", "4")).intValue();
    }
}
