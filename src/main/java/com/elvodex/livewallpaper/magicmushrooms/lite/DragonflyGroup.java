/*
 * Holds ten Dragonfly instances and draws only the first dragonflyAmount of them, in array order.
 * Preference changes, position resets and touches are passed on to the dragonflies. Touch is
 * offered from the last index down, and stops at the first dragonfly that claims it.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class DragonflyGroup extends Sprite {

    /**
     * Each Dragonfly starts its own flight timer in its constructor, including those beyond
     * dragonflyAmount.
     */
    Dragonfly[] dragonFlies = new Dragonfly[10];
    private int dragonflyAmount = 6;
    
    public DragonflyGroup(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);
               
        for (int i=0; i<dragonFlies.length; i++) {
            dragonFlies[i] = new Dragonfly(context, rm, gen);
        }
    }
    
    @Override
    public void draw(Canvas c, float xOffset) {
        
        for (int i=0; i<dragonflyAmount; i++) {
            dragonFlies[i].draw(c, xOffset);
        }        
    }

    @Override
    public void resetPosition(float baseLeft, float baseTop) {
        
        for (int i=0; i<dragonFlies.length; i++) {
            dragonFlies[i].resetPosition(0, 0);
        }        
    }

    public void onPreferenceChanged(String key) {
        // The amount read here must not exceed 10, or the draw loop indexes past the array.
        dragonflyAmount = Prefs.getDragonflyAmount(context);
        for (int i=0; i<dragonFlies.length; i++) {
            dragonFlies[i].onPreferenceChanged(key);
        }
    }
    
    public void onTouch(MotionEvent event) {
        /*
         * Dragonfly object will return true if touched. Starting with last to 
         * give topmost an advantage for touch event. (because .draw() works
         * beginning with the first, so the last ones are above the first ones)
         */
        for (int i=dragonFlies.length-1; i>=0; i--) {
            // A true result means that dragonfly took the tap, so the ones drawn beneath it are
            // not tested.
            if (dragonFlies[i].onTouch(event)) {
                break;
            }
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
