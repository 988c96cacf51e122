/*
 * Animates one glowing spot in one of two modes chosen by Prefs: floating, where it fades in and
 * out at a random place and waits 0.5–2 seconds before reappearing; or falling, where it drifts
 * down the screen while its alpha pulses. startGlowingRunnable activates the spot, picks a scale
 * and calls resetPosition. update then dispatches each frame to updateFloating or updateFalling,
 * which set the paint alpha and the translate-then-scale matrix used by draw. rescheduleGlow
 * either queues the next fade-in or moves a falling glow back above the screen.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.animation.Animation;

import java.util.Random;

public class Glow extends Sprite {

    private final static int BASE_SPEED = 15;
    
    private static final int ALPHA_RISING = 0;
    private static final int ALPHA_FALLING = 1;
    
    Matrix matrix = new Matrix();
    Paint paint = new Paint();
    Handler handler = new Handler();
    
    int alpha = 0;
    float scale = 1;
    float ySpeed = BASE_SPEED;
    boolean active = false;
    int alphaState = ALPHA_RISING;
    /**
     * behavior is read from preferences only in onPreferenceChanged; until then it stays floating.
     */
    int behavior = Prefs.GLOW_FLOATING;
    
    public Glow(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);
        this.width = rm.glowBitmap.getWidth();
        this.height = rm.glowBitmap.getHeight();
        rescheduleGlow();
    }

    @Override
    public void draw(Canvas c, float xOffset) {
        if (active) {
            update(xOffset);
            c.drawBitmap(rm.glowBitmap, matrix, paint);
        }
    }

    public void update(float xOffset) {
        super.update(xOffset);
        
        switch (behavior) {
        case Prefs.GLOW_FALLING:
            updateFalling(xOffset);
            break;
        case Prefs.GLOW_FLOATING:
            updateFloating(xOffset);
            break;
        }

    }
    
    private void updateFloating(float xOffset) {
        
        switch (alphaState) {
        case ALPHA_RISING:
            // The alpha rises by 22 per frame: 0, 22, …, 242, then 264, which is clamped to 255.
            // The fade-in therefore takes 12 frames.
            alpha += 22;
            if (alpha > 255) {
                alpha = 255;
                alphaState = ALPHA_FALLING;
            }
            break;
        case ALPHA_FALLING:
            alpha -= 22;
            // In floating mode a full fade-out ends the glow's cycle and queues the next
            // appearance.
            if (alpha < 0) {
                alpha = 0;
                active = false;
                rescheduleGlow();
            }
            break;
        }        
        
        paint.setAlpha(alpha);      
        matrix.setTranslate(left + xOffset, top);   
        matrix.postScale(scale, scale, getCenterX(), getCenterY());
    }
    
    private void updateFalling(float xOffset) {
        
        switch (alphaState) {
        case ALPHA_RISING:
            alpha += 22;
            if (alpha > 255) {
                alpha = 255;
                alphaState = ALPHA_FALLING;
            }
            break;
        case ALPHA_FALLING:
            alpha -= 22;
            // In falling mode the alpha only pulses between 80 and 255 and never turns the glow
            // off.
            if (alpha < 80) {
                alpha = 80;
                alphaState = ALPHA_RISING;
            }
            break;
        }        
                
        top += ySpeed;
        if (top > ResourceManager.screenHeight) {
            // Past the bottom edge, rescheduleGlow puts the glow back above the top with a new x
            // and speed. The glow stays active.
            rescheduleGlow();
        }
        
        paint.setAlpha(alpha);      
        matrix.setTranslate(left + xOffset, top);
        matrix.postScale(scale, scale, getCenterX(), getCenterY());
    }

    @Override
    public void resetPosition(float baseLeft, float baseTop) {
        ySpeed = (BASE_SPEED + gen.nextFloat()*10) * ResourceManager.scaleDownTo;

        // x ranges from 0 to 1.5 × screen width, so glows also appear on the scrolled-off part of
        // the scene.
        left = gen.nextFloat() * ResourceManager.screenWidth * 1.5f;
        top = gen.nextFloat() * ResourceManager.screenHeight;        
    }
    
    private void rescheduleGlow() {
        if (behavior == Prefs.GLOW_FLOATING) {  
            handler.removeCallbacks(startGlowingRunnable);
            // 500 to 1999 ms until the next fade-in. The earlier pending start is removed first.
            handler.postDelayed(startGlowingRunnable, gen.nextInt(1500) + 500);
        }
        else if (behavior == Prefs.GLOW_FALLING) {
            ySpeed = (BASE_SPEED + gen.nextFloat()*10) * ResourceManager.scaleDownTo;
            left = gen.nextFloat() * rm.backgroundBitmap.getWidth();
            // Starting one bitmap height above the screen lets the glow slide into view from the
            // top.
            top = -height;
        }        
    }
    
    Runnable startGlowingRunnable = new Runnable() {                
        public void run() {
            active = true;
            alpha = 0;
            // Scale between 0.5 and 1.0, applied about the sprite centre.
            scale = .5f + gen.nextFloat()*.5f;
            alphaState = ALPHA_RISING;
            resetPosition(0, 0);
        }
    };
    
    public void onPreferenceChanged(String key) {
        behavior = Prefs.getGlowBehavior(context);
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
