package com.elvodex.livewallpaper.tools;

import android.graphics.Color;

public class Utils {

    /**
     * Splits a colour into its red, green and blue parts, each as a float from 0 to 1.
     */
    public static float[] colorToRGB(int color) {
        return new float[] { Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f };
    }
}
