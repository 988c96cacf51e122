/*
 * Draws one sparkle bitmap that, once launched, fades in and out while it grows and spins about
 * its centre, then switches itself off. Each draw paints with the matrix and alpha from the
 * previous update, then calls update to advance them. resetPosition places the sparkle by its slot
 * index.
 */
package com.elvodex.livewallpaper.magicmushrooms.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.animation.Animation;

import java.util.Random;

public class Sparkle extends Sprite {
    private static final int ALPHA_RISING = 0;
    private static final int ALPHA_FALLING = 1;
    Matrix matrix = new Matrix();
    Paint paint = new Paint();
    Handler handler = new Handler();
    int alpha = 0;
    int positionIndex = 0;
    float scale = 1;
    float rotation = 0;
    boolean active = false;
    int alphaState = ALPHA_RISING;

    public Sparkle(Context context, ResourceManager rm, Random gen, int positionIndex) {
        super(context, rm, gen);
        width = rm.sparkleBitmap.getWidth();
        height = rm.sparkleBitmap.getHeight();
        // Slots 0 to 6 become -3 to 3, which spreads a group of seven to the left and right of the
        // base point. Slot 0 lands 300 to 345 units left, times scaleDownTo.
        this.positionIndex = positionIndex - 3;
        paint.setAlpha(180);
    }

    public void draw(Canvas c, float xOffset) {
        if (active) {
            c.drawBitmap(rm.sparkleBitmap, matrix, paint);
            update(xOffset);
        }
    }

    @Override
    public void update(float xOffset) {
        super.update(xOffset);
        scale += 0.1f;
        rotation += 12;
        if (rotation > 360) rotation -= 360;
        switch (alphaState) {
            case ALPHA_RISING:
                alpha += 40;
                // Alpha steps by 40. Six updates reach 240, and the seventh clamps 280 to 255 and
                // starts the fall. Seven more (215 down to 15, then -25 clamped to 0) deactivate
                // the sparkle, about fourteen updates in all.
                if (alpha >= 255) {
                    alpha = 255;
                    alphaState = ALPHA_FALLING;
                }
                break;
            case ALPHA_FALLING:
                alpha -= 40;
                if (alpha <= 0) {
                    alpha = 0;
                    active = false;
                }
                break;
        }
        paint.setAlpha(alpha);

        // super.update has already stored xOffset in offset, so getCenterX pivots on the same
        // shifted position the bitmap is translated to.
        matrix.setTranslate(left + xOffset, top);
        matrix.postScale(scale, scale, getCenterX(), getCenterY());
        matrix.postRotate(rotation, getCenterX(), getCenterY());
    }

    @Override
    public void resetPosition(float baseLeft, float baseTop) {
        left = baseLeft + positionIndex * (100 + gen.nextFloat() * 15) * ResourceManager.scaleDownTo;
        top = baseTop + (80 + gen.nextFloat() * 60) * ResourceManager.scaleDownTo;
        rotation = gen.nextFloat() * 360;
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    Runnable startGlowingRunnable = new Runnable() {
        public void run() {

        }
    };

    private void rescheduleGlow() {
        handler.removeCallbacks(startGlowingRunnable);
        handler.postDelayed(startGlowingRunnable, gen.nextInt(1500) + 500);
    }

    public void launch() {
        if (!active) {
            active = true;
            alpha = 0;
            alphaState = ALPHA_RISING;
            scale = 0.5f;
            rotation = gen.nextFloat() * 360;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
