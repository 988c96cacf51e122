/*
 * Animates one dragonfly that sleeps for a random 2–10 seconds, then flies across the screen from
 * one side, bobbing up and down along a sine wave. The constructor calls onPreferenceChanged and
 * then rescheduleFlying. When the timer fires, startFlyingRunnable activates the dragonfly and
 * calls resetPosition to pick a random direction, speed and height. Each draw then runs update,
 * which moves the dragonfly and builds the matrix used to draw the current frame. A tap from
 * onTouch makes it spin and fall. Leaving the screen deactivates it and schedules the next flight.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class Dragonfly extends Sprite {

    private static final int MOVEMENT_RIGHT = 0;
    private static final int MOVEMENT_LEFT = 1;
    private static float BASE_SPEED = 15;
    private float xSpeed = 17;
    private float ySpeed = 40;  // will be set randomly for each dragonfly
    private float yAmplitude = 10; // will be set randomly for each dragonfly
    Matrix matrix = new Matrix();
    Handler handler = new Handler();

    int movementDirection = MOVEMENT_LEFT;
    float rotation = 0;
    float yFloatOffset = 0;
    float verticalMovementAngle = 0;
    
    boolean active = false;
    boolean tapped = false;
    
    public Dragonfly(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);
        this.width = rm.dragonflyBitmaps[0].getWidth();
        this.height = rm.dragonflyBitmaps[0].getHeight();
        this.numFrames = rm.dragonflyBitmaps.length;
        this.animationFps = 66;
        onPreferenceChanged(null);
        
        rescheduleFlying();
    }
    
    @Override
    public void draw(Canvas c, float xOffset) {

        if (active) {
            update(xOffset);
            c.drawBitmap(rm.dragonflyBitmaps[index], matrix, null);
        }
    }
    
    public void update(float xOffset) {
        super.update(xOffset);
        
        if (tapped) {            
            // A tapped dragonfly turns 20 degrees per frame and sinks by xSpeed instead of
            // bobbing.
            rotation += 20;
            if (rotation >= 360) {
                rotation -= 360;
            }
            top += xSpeed;
            
        } else {
        
            // calculate vertical y offset for floating movement of dragonfly
            verticalMovementAngle += ySpeed;
            if (verticalMovementAngle >= 360) {
                verticalMovementAngle -= 360;
            }
            // For example, with yAmplitude 20 and the angle at 90, the offset is +20 px. The angle
            // advances by ySpeed degrees each frame.
            yFloatOffset = (float)(yAmplitude * Math.sin(Math.toRadians(verticalMovementAngle)));
        }
        
        switch (movementDirection) {
        
        case MOVEMENT_RIGHT:
            left += xSpeed;            
            
            // A right-flying dragonfly is done when left reaches twice the screen width or when a
            // fall takes it below the screen. It then resets its tap state and waits for its next
            // flight.
            if (left >= (ResourceManager.screenWidth*2) || top>ResourceManager.screenHeight) {
                active = false;
                tapped = false;
                rotation = 0;
                rescheduleFlying();
            }       

            matrix.setTranslate(left + xOffset, top + yFloatOffset);
            break;

        case MOVEMENT_LEFT:
            left -= xSpeed;          
            
            // A left-flying dragonfly is done once its right edge passes x = 0.
            if ((left + width)<0 || top>ResourceManager.screenHeight) {
                active = false;
                tapped = false;
                rotation = 0;
                rescheduleFlying();
            }        

            matrix.setTranslate(left + xOffset, top + yFloatOffset);
            // Mirrors the bitmap horizontally about the sprite centre for leftward flight. This
            // scale is applied after the translation, and a tap rotation is applied after the
            // scale.
            matrix.postScale(-1, 1, getCenterX(), getCenterY());   
            break;
        }

        if (tapped) {
            matrix.postRotate(rotation, getCenterX(), getCenterY());
        }
    }

    @Override
    public void resetPosition(float baseLeft, float baseTop) {
        // Randomised ranges: ySpeed 15–25 degrees per frame, amplitude 10–30 px, start angle
        // 0–360, and xSpeed (BASE_SPEED + 0..4) × scaleDownTo.
        ySpeed = 15 + gen.nextFloat() * 10;
        yAmplitude = 10 + gen.nextFloat() * 20;
        verticalMovementAngle = gen.nextFloat() * 360;        
        xSpeed = (BASE_SPEED + gen.nextFloat()*4) * ResourceManager.scaleDownTo;
        movementDirection = gen.nextInt(2);
        
        switch (movementDirection) {
        case MOVEMENT_RIGHT:
            left = -width;           
            // Random.nextInt throws unless screenHeight is greater than the bitmap height. The
            // result gives a top in [0, screenHeight - height).
            top = gen.nextInt(ResourceManager.screenHeight - height); 
            break;
        case MOVEMENT_LEFT:
            left = (ResourceManager.screenWidth*2);
            top = gen.nextInt(ResourceManager.screenHeight - height);
            break;
        }
    }

    private void rescheduleFlying() {
      handler.removeCallbacks(startFlyingRunnable);
      // Delay between 2000 and 9999 ms. The earlier pending start is removed first, so only one is
      // queued.
      handler.postDelayed(startFlyingRunnable, gen.nextInt(8000) + 2000);
    }
    
    Runnable startFlyingRunnable = new Runnable() {                
        public void run() {
            active = true;
            resetPosition(0, 0);
        }
    };
    
    public void onPreferenceChanged(String key) {
        // BASE_SPEED is static, so every Dragonfly shares the value last read from preferences.
        BASE_SPEED = Prefs.getDragonflySpeed(context);
        xSpeed = (BASE_SPEED + gen.nextFloat()*4) * ResourceManager.scaleDownTo;
    }
    
    public boolean onTouch(MotionEvent event) {
        // Inactive dragonflies ignore touches, so a tap on an invisible one does not start a fall.
        if (isWithinBounds(event.getX(), event.getY()) && active) {
            tapped = true;
            return true;
        }
        return false;
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        index = 0;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {        
    }
}
