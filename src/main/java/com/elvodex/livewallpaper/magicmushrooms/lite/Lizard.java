/*
 * Shows a lizard that appears at a random spot and angle, waits, plays its frame animation, then
 * fades out and starts over. The cycle is a small state machine advanced from draw. After a 3000
 * ms delay it grows from alpha 0 by 15 per frame and turns visible, and 3000 ms later it begins
 * animating. When onAnimationEnd runs it fades by 15 per frame, and at zero it is repositioned and
 * scheduled to appear again. A touch on a visible, idle lizard starts the animation early.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class Lizard extends Sprite {
    private static final int STATE_VISIBLE = 1;
    private static final int STATE_GROWING = 2;
    private static final int STATE_FADING = 3;
    private static final int STATE_INVISIBLE = 0;

    Paint paint = new Paint();
    Matrix mMatrix = new Matrix();
    Handler handler = new Handler();
    boolean animating = false;
    int visibleState = STATE_INVISIBLE;
    int alpha = 0;

    float rotation = 0;

    public Lizard(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);

        // Frame 0 sets the size used for bounds and for the rotation centre; numFrames counts
        // every frame.
        width = rm.lizardBitmaps[0].getWidth();
        height = rm.lizardBitmaps[0].getHeight();
        numFrames = rm.lizardBitmaps.length;

        paint.setFilterBitmap(true);
        rescheduleAppearing();
    }

    @Override
    public void draw(Canvas c, float offset) {
        this.offset = offset;
        mMatrix.setTranslate(left + offset, top);
        // Rotation is about the sprite's centre after translating, so the lizard turns in place at
        // its drawn position.
        mMatrix.postRotate(rotation, getCenterX(), getCenterY());

        if (animating)
            c.drawBitmap(rm.lizardBitmaps[index], mMatrix, paint);
        else
            c.drawBitmap(rm.lizardBitmaps[0], mMatrix, paint);

        update(offset);
        // The alpha set here applies to the next frame's drawBitmap, since this frame has already
        // been drawn.
        paint.setAlpha(alpha);
    }

    public void update(float xOffset) {
        switch (visibleState) {
            case STATE_VISIBLE:
                if (animating)
                    super.update(xOffset);
                break;
            case STATE_GROWING:
                // Starting from 0, 17 frames of +15 reach exactly 255.
                alpha += 15;
                if (alpha >= 255) {
                    alpha = 255;
                    rescheduleAnimation();
                    visibleState = STATE_VISIBLE;
                }
                break;
            case STATE_FADING:
                alpha -= 15;
                if (alpha <= 0) {
                    alpha = 0;
                    visibleState = STATE_INVISIBLE;
                    rescheduleAppearing();
                }
                break;
        }
    }

    Runnable startAnimatingRunnable = new Runnable() {
        public void run() {
            animate();
        }
    };

    Runnable startAppearingRunnable = new Runnable() {
        public void run() {
            alpha = 0;
            // Restarting at alpha 0 lets the GROWING state fade the lizard in from nothing.
            visibleState = STATE_GROWING;
        }
    };

    private void rescheduleAppearing() {
        // Each new appearance gets a fresh random position and angle, anchored at 0,0 rather than
        // at the background corner.
        resetPosition(0, 0);
        handler.removeCallbacks(startAppearingRunnable);
        handler.postDelayed(startAppearingRunnable, 3000);
    }

    private void rescheduleAnimation() {
        handler.removeCallbacks(startAnimatingRunnable);
        handler.postDelayed(startAnimatingRunnable, 3000);
    }

    @Override
    public void resetPosition(float baseLeft, float baseTop) {
        rotation = gen.nextFloat() * 360;
        // The left edge falls between 500 and 780 scaled units; with scaleDownTo 0.5 that is 250
        // to 390 pixels.
        left = baseLeft + 500 * ResourceManager.scaleDownTo + gen.nextFloat() * 280 * ResourceManager.scaleDownTo;
        top = baseTop + 40 * ResourceManager.scaleDownTo + gen.nextFloat() * 110 * ResourceManager.scaleDownTo;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        index = 0;
        animating = false;
        visibleState = STATE_FADING;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void onTouch(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        if (isWithinBounds(x, y)) {
            if (!animating && visibleState == STATE_VISIBLE) {
                animate();
            }
        }
    }

    private void animate() {
        // Cancelling both delayed tasks lets a touch-started animation replace the scheduled one,
        // and keeps a pending appearance from resetting alpha mid-cycle.
        handler.removeCallbacks(startAnimatingRunnable);
        handler.removeCallbacks(startAppearingRunnable);
        animating = true;
        index = 0;
    }
}
