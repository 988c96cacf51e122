/*
 * Holds sixty Glow instances and draws only the first glowAmount of them, taken from Prefs.
 * Preference changes and position resets are passed on to all sixty.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import java.util.Random;

public class GlowGroup extends Sprite {

    /**
     * Every Glow schedules its own start in its constructor, including those not currently drawn.
     */
    Glow[] glowSpots = new Glow[60];
    private int glowAmount = 30;
    
    public GlowGroup(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);
        
        for (int i=0; i<glowSpots.length; i++) {
            glowSpots[i] = new Glow(context, rm, gen);
        }
    }
    
    @Override
    public void draw(Canvas c, float xOffset) {
        
        for (int i=0; i<glowAmount; i++) {
            glowSpots[i].draw(c, xOffset);
        }
    }

    @Override
    public void resetPosition(float baseLeft, float baseTop) {
        
        for (int i=0; i<glowSpots.length; i++) {
            glowSpots[i].resetPosition(0, 0);
        }
    }

    public void onPreferenceChanged(String key) {
        // The value read here must not exceed 60, or the draw loop indexes past the array.
        glowAmount = Prefs.getGlowAmount(context);
        for (int i=0; i<glowSpots.length; i++) {
            glowSpots[i].onPreferenceChanged(key);
        }
        
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
    
}
