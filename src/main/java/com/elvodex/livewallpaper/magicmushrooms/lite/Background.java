/*
 * Draws the scene's backdrop: a square background bitmap stretched to the larger screen dimension
 * and shifted by xOffset, with foreground grass drawn over it once
 * ResourceManager.foregroundBitmapsLoaded is set. resetPosition must run before draw, because it
 * sets maxDimension, which sizes the destination rect. blowGrass posts a 300 ms delayed start that
 * sets animating and restarts the grass at frame 0. While animating, draw shows the grass frame at
 * index, until onAnimationEnd returns to frame 0 and clears animating.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.animation.Animation;

import java.util.Random;

public class Background extends Sprite {

    int maxDimension;
    Handler handler = new Handler();
    Paint paint = new Paint();

    boolean animating = false;

    Rect rect = new Rect();
    
    public Background(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);
        this.width = rm.backgroundBitmap.getWidth();
        this.height = rm.backgroundBitmap.getHeight();
        this.animationFps = 83;
        // Frame count comes from the grass frames, so index walks through the grass animation and
        // not the background.
        this.numFrames = rm.foregroundGrassBitmaps.length;

    }
    
    @Override
    public void draw(Canvas c, float xOffset) {
        update(xOffset);
        // The destination is a maxDimension square. For example, a 480x800 screen gives an 800x800
        // rect starting at left + xOffset.
        rect.set((int) (left + xOffset)
                ,(int) top
                ,(int) (left + xOffset + maxDimension)
                ,(int) (top + maxDimension));
        c.drawBitmap(rm.backgroundBitmap, null, rect, null);
        
        if (ResourceManager.foregroundBitmapsLoaded) {                
            if (!animating) {
                // The grass is bottom-aligned to the unscaled height of the background bitmap, not
                // to maxDimension.
                float top = rm.backgroundBitmap.getHeight() - rm.foregroundGrassBitmaps[0].getHeight();
                c.drawBitmap(rm.foregroundGrassBitmaps[0], left + xOffset, top, null); // draw first frame
            } else {
                float top = rm.backgroundBitmap.getHeight() - rm.foregroundGrassBitmaps[index].getHeight();
                c.drawBitmap(rm.foregroundGrassBitmaps[index], left + xOffset, top, null); // draw current frame
            }
        }
    }
    
    public void update(float xOffset) {
        super.update(xOffset);
    }


    @Override
    public void resetPosition(float baseLeft, float baseTop) {
        // the square background can be taller than the screen height. So, 
        // we move it up to center it.            
        maxDimension = Math.max(ResourceManager.screenWidth, ResourceManager.screenHeight);
        left = 0;
        // Centres the square vertically. On an 800x480 screen maxDimension is 800, so top =
        // -(800-480)/2 = -160. On a 480x800 screen top is 0.
        top = -(maxDimension - ResourceManager.screenHeight)/2;
    }

    public void blowGrass() {
        if (!animating) {
            // Without the removal, repeated taps before the delay expires would queue several
            // starts.
            handler.removeCallbacks(startBlowingGrass); // always ensure single callback
            handler.postDelayed(startBlowingGrass, 300);
        }
    }
    
    Runnable startBlowingGrass = new Runnable() {                
        public void run() {
            animating = true;
            index = 0;
        }
    };
    
    public void onPreferenceChanged(String key) {
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        index = 0;
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {       
    }
    
}
