/*
 * Owns seven Sparkle sprites built with slots 0 to 6. Positioning, launching and stopping go to
 * all seven, while draw touches only the first sparkleAmount, which is reloaded on a preference
 * change.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import java.util.Random;

public class SparkleGroup extends Sprite {
    Sparkle[] sparkles;
    private int sparkleAmount = 7;

    public SparkleGroup(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);
        sparkles = new Sparkle[7];
        for (int i = 0; i < sparkles.length; i++) {
            sparkles[i] = new Sparkle(context, rm, gen, i);
        }
    }

    @Override
    public void draw(Canvas c, float xOffset) {
        // sparkleAmount must stay between 0 and 7, the array length, or this loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < sparkleAmount; i++) {
            sparkles[i].draw(c, xOffset);
        }
    }


    @Override
    public void resetPosition(float baseLeft, float baseTop) {
        for (int i = 0; i < sparkles.length; i++) {
            sparkles[i].resetPosition(baseLeft, baseTop);
        }
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onPreferenceChanged(String key) {
        sparkleAmount = Prefs.getDragonflyAmount(context);
        for (int i = 0; i < sparkles.length; i++) {

        }
    }

    public void launch() {
        // Sparkles that are still active keep their current fade. Only inactive ones restart.
        for (int i = 0; i < sparkles.length; i++) {
            sparkles[i].launch();
        }
    }

    public void stop() {
        for (int i = 0; i < sparkles.length; i++) {
            // Inactive sparkles skip drawing, so this hides the whole group at once.
            sparkles[i].setActive(false);
        }
    }
}
